package app.shell

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The trips shell's own view model, scoped to the activity. */
@HiltViewModel
class ShellViewModel @Inject constructor() : ViewModel()
