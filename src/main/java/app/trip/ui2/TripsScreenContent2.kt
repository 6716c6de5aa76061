package app.trip.ui2

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import app.jalvenor.JalvenorLinkedTripFocus
import app.canvas.CanvasListViewModel

val TRIP_ROUTES: Set<String> = setOf("trips", "roadbooks", "me")
