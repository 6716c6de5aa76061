package app.account

/** Where a feedback submission stands (FeedbackModel.status). */
enum class SubmitStatus { EDITING, SUBMITTING, SUBMITTED, FAILED }
