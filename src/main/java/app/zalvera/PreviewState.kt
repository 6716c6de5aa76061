/*
 * Holds one article-to-target preview transition and turns elapsed time into Frame values.
 * applyCanvas checks each measured target canvas and its layout. For the full Created animation it
 * maps source day indexes to target day ids, then records when the target became ready. nextFrame
 * reads readyAt, targetReadyAt, pauseOffset and measured to choose a stage and card poses:
 * buildCards gives the scattered, centered layout and nextPoses flies cards into measured regions.
 * The Continued phase and light mode skip all of this with a 300 ms fade, and after retire no
 * further canvas is applied.
 */
package app.zalvera

import android.graphics.Bitmap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.lerp as lerpRect
import cards.selectorCards
import com.ixtanor.core.shared.XpCanvas
import kotlin.math.max
import kotlin.math.min
import motion.hasFiniteSize
import motion.partitionGroups
import motion.progressFraction

/**
 * The cards argument only seeds cardList, which applyCanvas may replace once the target text is
 * known.
 */
class PreviewState(
    val articleId: String,
    val bornAt: Long,
    val phase: ArticleStatus,
    val sourceArticleId: String,
    val sourceRevision: Long,
    cards: List<Card>,
    val dayIndexes: List<Int>,
    val collectText: Boolean,
    var lightMode: Boolean,
    val analytics: JalvenorLogger
) {
    var snapshot: Bitmap? = null
    /**
     * applyCanvas accepts a canvas only when its canvasId equals this value; any other id is
     * logged as target_mismatch.
     */
    var canvasId: String? = null
    /**
     * Set on every accepted canvas, even when the first introduction is still unmeasured; cleared
     * by a rejected canvas and by retire.
     */
    var frame: TargetLayout? = null
    /**
     * Becomes true only after an accepted canvas passes every check, including a measured first
     * introduction for the full Created animation. nextFrame uses it to choose between waiting,
     * pausing and flying cards to the target.
     */
    var measured = false
    var retired = false
    /**
     * View size used by centerRect, cardRect and the aspect fit in nextPoses; at zero every
     * derived rect collapses to a point.
     */
    var width = 0f
    var height = 0f
    /**
     * Holds the largest phaseTime seen by nextFrame, so it never moves backward; applyCanvas
     * stamps readyAt and targetReadyAt from it.
     */
    var elapsedMs = 0L
    /**
     * Set to elapsedMs only when measured turns from false to true; the short light-mode fade
     * counts from here.
     */
    var readyAt = 0L
    /**
     * pauseStarted means the movement reached its limit before the target was measured.
     * pauseOffset is the extra wait that followed, which is later subtracted from motion time.
     * Example: targetReadyAt 0, pauseDuration 3700 and readyAt 5000 give pauseOffset 1300, so at
     * readyTime 5000 motionTime resumes at 3700.
     */
    var pauseStarted = false
    var pauseOffset = 0L
    var pauseDuration = 3700L
    var scrollOffset = Offset.Zero
    /**
     * Without text collection the timeline counts from phase time 0; otherwise it stays null, and
     * nextFrame waits until applyCanvas has built the text cards.
     */
    var targetReadyAt: Long? = if (collectText) null else 0L

    // Source day index to target day id; entry 1 is the first introduction.
    var dayIdByIndex: Map<Int, String> = emptyMap()
    var cardList: List<Card> = cards

    fun applyCanvas(canvas: XpCanvas, frame: TargetLayout) {
        if (retired) return
        val introductionCount = canvas.days.count { it.articleIntroduction != null }
        analytics.logTransitionOnce(
            "target_layout", "first_received",
            "days" to canvas.days.size,
            "introductions" to introductionCount,
            "has_display" to canvas.hasDisplay,
            "has_editable" to canvas.hasEditable,
            "selector_measured" to (frame.daySelector?.hasFiniteSize() == true)
        )
        // All five conditions must hold; otherwise the else branch logs the first failing one, in
        // the same order.
        if (canvas.canvasId == canvasId && !canvas.readDenied && (canvas.hasDisplay || canvas.hasEditable) && canvas.days.isNotEmpty() && frame.daySelector?.hasFiniteSize() == true) {
            val texts = linkedMapOf<Int, String>()
            // Empty map that becomes dayIdByIndex when the mapping cannot be trusted; it is also
            // handed to partitionGroups.
            val mapping = emptyMap<Int, String>()

            // Mapping runs only for the full Created animation; the Continued phase keeps the
            // current dayIdByIndex.
            if (phase == ArticleStatus.Created && !lightMode) {
                val dayIds = linkedMapOf<Int, String>()

                for (index in dayIndexes) {
                    // A day matches when it has the same article, revision and source day index,
                    // with non-blank text and a non-blank day id.
                    val matches = canvas.days.filter { day ->
                        val introduction = day.articleIntroduction
                        introduction != null &&
                                introduction.sourceArticleId == sourceArticleId &&
                                introduction.sourceRevision == sourceRevision &&
                                introduction.sourceDayIndex == index.toLong() &&
                                !introduction.text.isNullOrBlank() &&
                                !day.dayId.isNullOrBlank()
                    }
                    // Zero or several matches end the loop. dayIds is cleared so a partial map
                    // cannot pass the size check below.
                    if (matches.size != 1) {
                        val introductions = canvas.days.mapNotNull { it.articleIntroduction }
                        val articleMatches = introductions.filter { it.sourceArticleId == sourceArticleId }
                        val revisionMatches = articleMatches.filter { it.sourceRevision == sourceRevision }
                        val candidates = revisionMatches.filter { it.sourceDayIndex == index.toLong() }
                        // The reason names the first filter stage that leaves nothing. For
                        // example, introductions for this article that all have another revision
                        // give revision_mismatch. If candidates exist but none matched, a
                        // candidate with text means its day id was blank; otherwise the text was
                        // blank.
                        val reason = when {
                            matches.size > 1 -> "duplicate_candidates"
                            introductions.isEmpty() -> "no_introductions"
                            articleMatches.isEmpty() -> "article_mismatch"
                            revisionMatches.isEmpty() -> "revision_mismatch"
                            candidates.isEmpty() -> "source_day_mismatch"
                            else -> if (candidates.any { !it.text.isNullOrBlank() }) "empty_day_id" else "empty_text"
                        }
                        analytics.logTransitionOnce(
                            "mapping", reason,
                            "candidates" to matches.size,
                            "introductions" to introductions.size,
                            "article_matches" to articleMatches.size,
                            "revision_matches" to revisionMatches.size,
                            "source_day_matches" to candidates.size
                        )
                        dayIds.clear()
                        break
                    }
                    val day = matches.single()
                    // The filter already required non-blank dayId and text, so these non-null
                    // assertions hold.
                    dayIds[index] = day.dayId!!
                    if (collectText) {
                        texts[index] = day.articleIntroduction!!.text!!
                    }
                }

                // Requires every index to be mapped and no two indexes to share a day id. For
                // example, indexes [1, 2] that both resolve to day "d" give a size of 2 but a set
                // of 1, which logs duplicate_target_ids and falls back to light mode.
                if (dayIds.size == dayIndexes.size && dayIds.values.toSet().size == dayIds.size) {
                    dayIdByIndex = dayIds
                    analytics.logTransitionOnce(
                        "mapping", "verified",
                        "mapped_days" to dayIds.size
                    )
                } else {
                    if (dayIds.size == dayIndexes.size) {
                        analytics.logTransitionOnce("mapping", "duplicate_target_ids")
                    }
                    analytics.logTransitionOnce(
                        "mapping", "untrusted_light",
                        "source_days" to dayIndexes.size,
                        "matched_days" to dayIds.size
                    )
                    dayIdByIndex = mapping
                    // With lightMode on, nextFrame takes the short fade path and later canvases
                    // skip mapping.
                    lightMode = true
                }
            }
            this.frame = frame
            if (phase == ArticleStatus.Created && !lightMode) {
                // Without a finite region for day index 1 the state stays unmeasured and waits for
                // a later canvas, but the new frame is already stored.
                val firstDay = dayIdByIndex[1]
                if (firstDay == null || frame.introductionByDayID[firstDay]?.hasFiniteSize() != true) {
                    analytics.logTransitionOnce(
                        "target_layout", "first_intro_unmeasured",
                        "intro_regions" to frame.introductionByDayID.size
                    )
                    measured = false
                    return
                }
            }
            // Runs at most once, because targetReadyAt is no longer null afterwards; the first
            // existing card is kept as the base for selectorCards.
            if (phase == ArticleStatus.Created && !lightMode && collectText && targetReadyAt == null) {
                cardList = selectorCards(cardList.first()) +
                        partitionGroups(dayIndexes, texts, mapping)
                targetReadyAt = elapsedMs
                analytics.logTransitionOnce(
                    "cards", "target_text_ready",
                    "cards" to cardList.size,
                    "frame_elapsed_ms" to elapsedMs
                )
            }
            // readyAt is stamped only on the first successful pass. If the motion had paused, the
            // time spent waiting past pauseDuration becomes pauseOffset.
            if (!measured) {
                readyAt = elapsedMs
                if (pauseStarted) {
                    pauseOffset = maxOf(
                        0L,
                        readyAt - (targetReadyAt ?: 0L) - pauseDuration
                    )
                }
            }
            measured = true
            analytics.logTransitionOnce(
                "target_layout", "ready",
                "light" to lightMode,
                "continued" to (phase == ArticleStatus.Continued),
                "intro_regions" to frame.introductionByDayID.size,
                "navigation_region" to (frame.currentNavigation?.hasFiniteSize() == true),
                "frame_elapsed_ms" to elapsedMs
            )
        } else {
            // Checks run in the same order as the acceptance test, so a mismatched id with no days
            // logs only target_mismatch.
            val reason = when {
                canvas.canvasId != canvasId -> "target_mismatch"
                canvas.readDenied -> "read_denied"
                !canvas.hasDisplay && !canvas.hasEditable -> "not_readable"
                canvas.days.isEmpty() -> "no_days"
                else -> "selector_unmeasured"
            }
            analytics.logTransitionOnce(
                "target_layout", reason,
                "days" to canvas.days.size
            )
            // Dropping frame and measured sends nextFrame back to waiting or to the centered
            // layout.
            this.frame = null
            measured = false
        }
    }

    /**
     * Centered box at 84% of the view in each dimension; for 1000x2000 it spans (80, 160) to (920,
     * 1840).
     */
    fun centerRect(): Rect {
        val outerWidth = width * .84f
        val outerHeight = height * .84f
        return Rect(
            (width - outerWidth) / 2f, (height - outerHeight) / 2f,
            (width + outerWidth) / 2f, (height + outerHeight) / 2f
        )
    }

    /**
     * Indexes above 4 share slot 4. Because outerHeight is outerWidth × height / width, each card
     * takes the same fraction of both dimensions. For 1000x2000, index 1 starts at left 612, top
     * 202 with size 239x478.
     */
    fun cardRect(phaseTime: Long, index: Int): Rect {
        val s = index.coerceAtMost(4)
        val left = floatArrayOf(.05f, .612f, .214f, .697f, .505f)[s] * width
        val top = floatArrayOf(.143f, .101f, .397f, .423f, .72f)[s] * height
        val outerWidth = floatArrayOf(.244f, .239f, .249f, .239f, .244f)[s] * width
        val outerHeight = if (width > 0) outerWidth * height / width else 0f
        val base = Rect(left, top, left + outerWidth, top + outerHeight)
        if (index == 0) return base
        // Row slots step by .241 of width, and odd indexes sit .014 of height lower. For 1000x2000
        // at t = 1, index 2 ends at left 296, top 486, right 455, bottom 804.
        val fromLeft = (.055f + (index - 1) * .241f) * width
        val fromTop = (.243f + (index % 2) * .014f) * height
        val p = phaseTime.progressFraction(3670, 4020)
        // Smoothstep easing: p values of 0, 0.5 and 1 give 0, 0.5 and 1, with a gentle start and
        // stop.
        val t = p * p * (3 - 2 * p)
        // Moves from the scattered position into a row of equal squares.
        return Rect(
            (fromLeft - left) * t + left, (fromTop - top) * t + top,
            (fromLeft + .159f * width - base.right) * t + base.right,
            (fromTop + .159f * height - base.bottom) * t + base.bottom
        )
    }

    fun nextFrame(phaseTime: Long, fastMotion: Boolean): Frame {
        if (retired) return Frame(
            stage = Stage.Retired,
            isFinished = true
        )
        elapsedMs = max(elapsedMs, phaseTime)
        // In the Continued phase or light mode, the source fades over 300 ms from readyAt, and the
        // state then reports Finished.
        if (phase == ArticleStatus.Continued || lightMode) {
            if (!measured) {
                return Frame(
                    stage = Stage.WaitingForTarget,
                    sourceOpacity = 1f
                )
            }
            val localTime = max(0L, phaseTime - readyAt)
            val done = localTime >= 300
            return Frame(
                stage = if (done) Stage.Finished else Stage.FirstDay,
                readyForAssembly = true,
                isFinished = done,
                sourceOpacity = 1f - localTime.progressFraction(0, 300)
            )
        }
        // Without a text-ready time the frame shows only the source.
        val target = targetReadyAt ?: return Frame(
            stage = Stage.WaitingForTarget,
            sourceOpacity = 1f
        )

        val readyTime = max(0L, phaseTime - target)
        // Fast motion squeezes the 6600 ms timeline into 1200 ms. movementLimit scales the same
        // way: 1200 × 3700 / 6600 truncates to 672.
        val readyLimit = if (fastMotion) 1200L else 6600L
        val movementLimit = if (fastMotion) readyLimit * 3700 / 6600 else 3700L

        // If the target is still unmeasured when movement reaches its limit, the animation
        // freezes. The recorded pause lets applyCanvas compute pauseOffset.
        if (!measured && readyTime >= movementLimit) {
            pauseStarted = true
            pauseDuration = movementLimit
        }
        val motionTime = if (!measured) {
            minOf(readyTime, movementLimit)
        } else {
            max(0L, readyTime - pauseOffset)
        }
        // Maps motion time back onto the 6600 ms scale; for example, fast motionTime 600 becomes
        // 600 × 6600 / 1200 = 3300.
        val playbackElapsed =
            if (fastMotion) (motionTime.toDouble() * 6600 / readyLimit).toLong() else motionTime

        // The frozen frame shows cards posed at 3700, hides the source and keeps the white overlay
        // fully visible.
        if (!measured && readyTime >= movementLimit) {
            return Frame(
                stage = Stage.WaitingForTarget,
                cards = buildCards(3700, fastMotion),
                sourceOpacity = 0f,
                whiteOpacity = 1f
            )
        }
        if (measured && motionTime >= readyLimit) {
            return Frame(
                stage = Stage.Finished,
                readyForAssembly = true,
                isFinished = true
            )
        }
        // Stage boundaries are on the 6600 ms scale, so they apply unchanged in fast motion.
        val stage = when {
            playbackElapsed < 3100 -> Stage.Extracting
            playbackElapsed < 3700 -> Stage.FadingArticle
            playbackElapsed < 4600 -> Stage.DaySelector
            playbackElapsed < 5700 -> Stage.Introductions
            playbackElapsed < 6220 -> Stage.FirstDay
            else -> Stage.Navigation
        }

        val layout = frame
        val firstDay = dayIdByIndex[1]
        val firstIntroduction = firstDay?.let {
            layout?.introductionByDayID[it]
        }?.takeIf { it.hasFiniteSize() }
        val navigation = layout?.currentNavigation?.takeIf { it.hasFiniteSize() }
        // The first day is highlighted only between 5850 and 6219 ms of playback, and only once
        // its introduction region is measured.
        val acceptedDayID = if (
            measured && playbackElapsed in 5850L..<6220L && firstIntroduction != null
        ) {
            dayIdByIndex[1]
        } else {
            null
        }
        // Cards stay in the scattered, centered layout until 3700 ms, or for as long as no
        // measured layout exists.
        val usesCenteredLayout = playbackElapsed < 3700 || !measured || layout == null
        val poses = if (usesCenteredLayout) {
            buildCards(playbackElapsed, fastMotion)
        } else {
            nextPoses(layout, playbackElapsed, fastMotion)
        }
        val showDaySelector = measured && playbackElapsed >= 6220 && navigation != null
        // The source text fades out as playback moves through 3100–3650.
        val textProgress = 1f - playbackElapsed.progressFraction(3100, 3650)
        // The white overlay rises over 3100–3650 and falls again over 5450–5700.
        val retreat = if (playbackElapsed < 5450) {
            playbackElapsed.progressFraction(3100, 3650)
        } else {
            1f - playbackElapsed.progressFraction(5450, 5700)
        }
        val visibleDaySelector = if (acceptedDayID != null) firstIntroduction else null
        val scrolledDaySelector =
            if (measured && playbackElapsed >= 6220) navigation else null
        val visibleSelector = layout?.daySelector
        // The header reveal viewport starts at scrollOffset, spans the full view width and ends at
        // the selector's bottom edge.
        val scrolledSelector = if (measured && layout != null && visibleSelector != null) {
            val viewport = Rect(
                scrollOffset.x, scrollOffset.y,
                scrollOffset.x + width, visibleSelector.bottom
            )
            viewport
        } else {
            null
        }
        // The header reveal advances over 3980–4200, and only once the state is measured.
        val navigationSettle =
            if (measured) playbackElapsed.progressFraction(3980, 4200) else 0f
        return Frame(
            stage = stage,
            cards = poses,
            readyForAssembly = measured,
            interactionLocked = measured,
            highlightedDayID = acceptedDayID,
            navigationHighlighted = showDaySelector,
            sourceOpacity = textProgress,
            whiteOpacity = retreat,
            introductionHighlight = visibleDaySelector,
            navigationHighlight = scrolledDaySelector,
            headerReveal = scrolledSelector,
            headerRevealProgress = navigationSettle
        )
    }

    private fun nextPoses(
        layout: TargetLayout, playbackElapsed: Long, fastMotion: Boolean
    ): MutableList<CardPose> {
        val poses = mutableListOf<CardPose>()
        val firstDay = dayIdByIndex[1]
        // Cards without their own measured region fly to the first introduction's region instead.
        val fallback = firstDay?.let { layout.introductionByDayID[it] }
        cardList.forEachIndexed { index, card ->
            val startRect = if (fastMotion) centerRect() else cardRect(playbackElapsed, index)
            val sourceDay = card.sourceDayIndices.firstOrNull()
            val dayID =
                if (sourceDay == null) null else dayIdByIndex[sourceDay]
            // Card 0 flies to the day selector; every other card targets the introduction of its
            // first source day.
            val source = when {
                index == 0 -> Target.NoTargetSource
                dayID != null -> Introduction(dayID)
                else -> Target.NoText
            }
            val region = when {
                index == 0 -> layout.daySelector
                dayID != null -> layout.introductionByDayID[dayID] ?: fallback
                else -> fallback
            }
            // Regions are shifted by -scrollOffset into screen space. Card 3, for example, moves
            // right by .028 of the region width and up by .2 of its height.
            val targetRegion = region?.translate(-scrollOffset)
                ?.let { base ->
                    // Later cards are stacked slightly offset behind one another.
                    if (index > 1) base.translate(
                        Offset(
                            .014f * (base.width * (index - 1)),
                            .1f * (base.height * -(index - 1))
                        )
                    ) else base
                }?.let { unstable ->
                    if (width <= 0f || height <= 0f) unstable else {
                        // Fits a rect with the view's aspect ratio inside the region, keeping the
                        // top edge and centering it horizontally. A 300x300 region in a 1000x2000
                        // view becomes 150x300, inset 75 from the left.
                        val modeHeight =
                            min(unstable.height, unstable.width * height / width)
                        val modeWidth = modeHeight * width / height
                        val left = unstable.left + (unstable.width - modeWidth) / 2f
                        val top = unstable.top
                        Rect(left, top, left + modeWidth, top + modeHeight)
                    }
                }
            // The last card has no delay and earlier cards start later. With four cards, index 3
            // moves over 4600–5060 and index 1 over 4720–5180; card 0 moves earlier, over
            // 3700–4150.
            val delay = (cardList.lastIndex - index) * 60L
            val start = if (index == 0) 3700L else 4600 + delay
            val end = if (index == 0) 4150L else 5060 + delay
            val raw = playbackElapsed.progressFraction(start, end)
            val eased = raw * raw * (3 - 2 * raw)
            // In fast motion, or when no region exists, the card stays at its start rect.
            val rect = if (fastMotion || targetRegion == null) {
                startRect
            } else {
                lerpRect(startRect, targetRegion, eased)
            }
            // Card 0 fades over 4150–4450, once it has landed on the selector; the other cards
            // fade over 5450–5700.
            val retreat = if (index == 0) {
                1f - playbackElapsed.progressFraction(4150, 4450)
            } else {
                1f - playbackElapsed.progressFraction(5450, 5700)
            }
            val infoOffset = if (fastMotion) Offset.Zero else rect.center - centerRect().center
            val tilt = if (fastMotion) 0f else {
                val tilts = floatArrayOf(-6f, 5f, -4f, 6f, -5f)
                // The tilt shrinks to zero as the card arrives.
                tilts[index.coerceAtMost(4)] * (1f - raw)
            }
            val depth = if (index == 1) 10 else index
            poses += CardPose(
                card = card,
                bounds = rect,
                target = source,
                translation = infoOffset,
                alpha = retreat,
                rotation = tilt,
                depth = depth
            )
        }
        return poses
    }

    /**
     * After this call applyCanvas returns at once and nextFrame reports a finished Retired frame.
     */
    fun retire() {
        analytics.logTransitionOnce(
            "transition", "retired",
            "frame_elapsed_ms" to elapsedMs,
            "ready" to measured
        )
        retired = true
        snapshot = null
        frame = null
        measured = false
    }

    fun buildCards(phaseTime: Long, fastMotion: Boolean): ArrayList<CardPose> {
        val poses = arrayListOf<CardPose>()
        cardList.forEachIndexed { index, card ->
            // Cards appear one after another, 620 ms apart.
            val local = phaseTime - index * 620L
            // Cards that have not appeared yet are left out. At phaseTime 1000, cards 0 and 1 have
            // local times 1000 and 380, while card 2 (-240) is skipped.
            if (local < 0) return@forEachIndexed
            val center = centerRect()
            val target = cardRect(phaseTime, index)
            // Each card moves from the center box to its slot between local 310 and 590 ms. In
            // fast motion it stays centered.
            val raw = if (fastMotion) 0f else local.progressFraction(310, 590)
            val eased = raw * raw * (3 - 2 * raw)
            val rect = lerpRect(center, target, eased)
            val infoOffset = if (fastMotion) Offset.Zero else rect.center - center.center
            val progress = local.progressFraction(0, 60)
            val tilt = if (fastMotion) 0f else {
                val tilts = floatArrayOf(-6f, 5f, -4f, 6f, -5f)
                tilts[index.coerceAtMost(4)] * eased
            }
            poses += CardPose(
                card = card,
                bounds = rect,
                target = Target.NoText,
                translation = infoOffset,
                alpha = progress,
                rotation = tilt,
                depth = if (local < 620L) 30 else index
            )
        }
        return poses
    }
}
