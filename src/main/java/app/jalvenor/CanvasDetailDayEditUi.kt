package app.jalvenor

/** The outcome of a persisted day selection, shown until another day edit begins. */
class CanvasDetailDayEditUi
