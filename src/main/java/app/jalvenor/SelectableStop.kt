package app.jalvenor

import com.ixtanor.core.shared.XpRbStop

/** A roadbook stop that can be selected: an administrative stop of [dayId]. */
class SelectableStop(val dayId: String?, val stop: XpRbStop)
