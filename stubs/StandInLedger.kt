/*
 * Handles the ledger op kinds for one trip, taking the canvas from the draft for kinds 33 to 36,
 * and changes that trip's LedgerBook in ledgers.json through store.update. Most ops answer with
 * ledgerView, which recomputes people, per-currency totals, day, place and category groups, and a
 * greedy settlement from the stored expenses on every call. Drafts move in order: op 32 opens one,
 * blank or copied from an expense; op 33 sets one field; op 34 reads a receipt; revalidate runs
 * after each of these. Op 35 then commits a valid draft, refusing it when the edited expense's
 * version has moved, and removes the draft. Amounts are whole cents from parseCents, and equally
 * gives the leftover cents to the first rows.
 */
package stubs

import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.EditedMask
import com.ixtanor.core.shared.ExpenseField
import com.ixtanor.core.shared.LedgerSyncStatus
import com.ixtanor.core.shared.MemberRole
import com.ixtanor.core.shared.NativeResult
import com.ixtanor.core.shared.SplitMode
import com.ixtanor.core.shared.XpExpenseDraft
import com.ixtanor.core.shared.XpLedger
import com.ixtanor.core.shared.XpLedgerBudget
import com.ixtanor.core.shared.XpLedgerCategory
import com.ixtanor.core.shared.XpLedgerCategoryGroup
import com.ixtanor.core.shared.XpLedgerDayGroup
import com.ixtanor.core.shared.XpLedgerExpense
import com.ixtanor.core.shared.XpLedgerParticipant
import com.ixtanor.core.shared.XpLedgerPerson
import com.ixtanor.core.shared.XpLedgerPoiGroup
import com.ixtanor.core.shared.XpLedgerRoster
import com.ixtanor.core.shared.XpLedgerSettlement
import com.ixtanor.core.shared.XpLedgerSync
import com.ixtanor.core.shared.XpLedgerTotal
import com.ixtanor.core.shared.XpMoneyRow
import com.ixtanor.core.shared.XpSettleBalance
import com.ixtanor.core.shared.XpSettleTransfer

/*
 * Stands in for the native core's trip ledgers: expenses and their drafts, categories, budgets,
 * the roster of companions, totals, day/category/place groups and the settlement, all computed
 * from the stored expenses. State: <dataRoot>/standin/ledgers.json. Receipt recognition reads the
 * amount and merchant from the hint and from any text the image bytes carry.
 */

internal class LedgerBook {
    var version = 1L
    var nextExpense = 1L
    var expenses = ArrayList<XpLedgerExpense>()
    var categories = ArrayList<XpLedgerCategory>()
    var publicBudgetCents: Long? = null
    var personalBudgets = LinkedHashMap<String, Long>()
    var companions = ArrayList<XpLedgerParticipant>()
    var rosterVersion = 1L
    var rosterMode = 1
}

internal class LedgerArea {
    var nextDraft = 1
    var books = LinkedHashMap<String, LedgerBook>()
    var drafts = LinkedHashMap<String, XpExpenseDraft>()
}

/** The categories every ledger starts with, named after the app's category icons. */
private val BUILT_IN = listOf("transport" to "交通", "lodging" to "住宿", "food" to "餐饮", "tickets" to "门票", "shopping" to "购物", "other" to "其他")
private val AMOUNT = Regex("(\\d+)(?:[.,](\\d{1,2}))?")

internal fun StandInCore.ledger(kind: Int, a: Args): NativeResult {
    val me = me()
    val id = a.req(0, "CANVAS")
    val trip = member(store.read("trips", TripArea::class.java), if (kind in 33..36) draftCanvas(a.req(0, "DRAFT")) else id, me)
    val canvasId = trip.canvas.canvasId
    fun book(change: (LedgerBook, LedgerArea) -> Unit) =
        store.update("ledgers", LedgerArea::class.java) { change(it.books.getOrPut(canvasId) { LedgerBook() }, it) }
    fun ledgerResult(cached: Boolean = false) = result(13) { ledger = ledgerView(trip, me, cached) }
    return when (kind) {
        30 -> ledgerResult(cached = true)
        31, 78, 79 -> { online(); ledgerResult() }
        16 -> void()
        32 -> {
            var draft = XpExpenseDraft()
            book { b, area ->
                val editing = a.ol(0)?.let { eid -> b.expenses.firstOrNull { it.id == eid } ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "EXPENSE_NOT_FOUND") }
                draft = XpExpenseDraft().apply {
                    draftId = "x" + area.nextDraft++
                    this.canvasId = canvasId
                    currency = editing?.currency ?: "CNY"
                    payers = editing?.payers ?: listOf(XpMoneyRow().apply { personId = me })
                    shares = editing?.shares ?: emptyList()
                    splitMode = if (editing?.shares.isNullOrEmpty()) SplitMode.EQUAL.code else SplitMode.CUSTOM.code
                    merchant = editing?.merchant
                    amountText = editing?.let { cents(it.amountCents) }
                    categoryId = editing?.categoryId
                    note = editing?.note
                    expenseDate = editing?.expenseDate
                    dayIndex = editing?.dayIndex ?: trip.canvas.selectedDayIndex.takeIf { it >= 0 }?.toLong()
                    expenseId = editing?.id
                    baseVersion = editing?.version ?: b.version
                    source = editing?.source ?: "manual"
                }
                revalidate(draft)
                area.drafts[draft.draftId] = draft
            }
            result(14) { expenseDraft = draft }
        }
        33, 34 -> {
            var draft = XpExpenseDraft()
            store.update("ledgers", LedgerArea::class.java) { area ->
                draft = area.drafts.getValue(id)
                if (kind == 33) setDraft(draft, a, trip) else recognize(draft, a.s(1), a.raw.bytes.firstOrNull())
                revalidate(draft)
            }
            result(14) { expenseDraft = draft }
        }
        35 -> {
            online()
            book { b, area ->
                val draft = area.drafts.getValue(id)
                if (!draft.valid) throw Fail(CoreErrorCategory.VALIDATION, draft.validationCode ?: "DRAFT_INVALID")
                val old = draft.expenseId?.let { eid -> b.expenses.firstOrNull { it.id == eid } }
                if (old != null && old.version != draft.baseVersion) throw Fail(CoreErrorCategory.CONFLICT, "EXPENSE_CHANGED")
                if (old != null) b.expenses.remove(old)
                b.expenses.add(XpLedgerExpense().apply {
                    this.id = old?.id ?: b.nextExpense++
                    amountCents = parseCents(draft.amountText)!!
                    merchant = draft.merchant
                    categoryId = draft.categoryId
                    currency = draft.currency
                    // A single payer row without cents pays the whole amount; equal shares are split here.
                    payers = draft.payers.singleOrNull()?.takeIf { it.cents == 0L }?.let { equally(listOf(it.personId), amountCents) } ?: draft.payers
                    shares = if (draft.splitMode == SplitMode.EQUAL.code && draft.shares.isNotEmpty()) equally(draft.shares.map { it.personId }, amountCents) else draft.shares
                    note = draft.note
                    poiId = draft.poiId
                    poiName = trip.canvas.days.flatMap { it.items }.firstOrNull { it.routeItemId == draft.poiId }?.name
                    dayIndex = draft.dayIndex
                    effectiveDayIndex = draft.dayIndex
                    expenseDate = draft.expenseDate
                    source = draft.source
                    version = (old?.version ?: 0) + 1
                    createdBy = old?.createdBy ?: me
                    createdAt = old?.createdAt ?: StandInCore.iso(now())
                })
                b.version++
                area.drafts.remove(id)
            }
            ledgerResult()
        }
        36 -> { store.update("ledgers", LedgerArea::class.java) { it.drafts.remove(id) }; void() }
        37 -> {
            online()
            book { b, _ ->
                val expense = b.expenses.firstOrNull { it.id == a.l(0) } ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "EXPENSE_NOT_FOUND")
                if (expense.createdBy != me && trip.roles[me] != MemberRole.OWNER.code) throw Fail(CoreErrorCategory.FORBIDDEN_WRITE, "NOT_YOUR_EXPENSE")
                b.expenses.remove(expense)
                b.version++
            }
            store.update("ledgers", LedgerArea::class.java) { it.drafts.values.removeIf { d -> d.expenseId == a.l(0) } }
            ledgerResult()
        }
        38 -> {
            online()
            val name = a.req(1, "NAME").trim()
            book { b, _ ->
                if (b.categories.any { it.name == name && !it.archived } || BUILT_IN.any { it.second == name }) throw Fail(CoreErrorCategory.CONFLICT, "CATEGORY_EXISTS")
                b.categories.add(XpLedgerCategory().apply { this.id = "c" + (b.categories.size + 1); this.name = name; icon = a.s(2); custom = true; canArchive = true })
                b.version++
            }
            ledgerResult()
        }
        39 -> {
            online()
            book { b, _ ->
                val category = b.categories.firstOrNull { it.id == a.s(1) } ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "CATEGORY_NOT_FOUND")
                category.archived = true
                b.version++
            }
            ledgerResult()
        }
        40 -> {
            // ints[0] is the amount in cents (0 clears the budget); strings[2] "public" (or "1") sets the trip's budget, else mine.
            online()
            val amount = a.i(0).toLong().takeIf { it > 0 }
            book { b, _ ->
                if (a.s(2) == "public" || a.s(2) == "1") {
                    if (trip.roles[me] != MemberRole.OWNER.code) throw Fail(CoreErrorCategory.FORBIDDEN_WRITE, "NOT_OWNER")
                    b.publicBudgetCents = amount
                } else if (amount == null) b.personalBudgets.remove(me) else b.personalBudgets[me] = amount
                b.version++
            }
            ledgerResult()
        }
        60 -> {
            // longs[0] is the roster version the edit started from, ints[0] the mode, optLongs[0] the head count
            // (owner included; none in modes 1 and 3). The owner's own row stays as it is.
            online()
            book { b, _ ->
                if (trip.roles[me] != MemberRole.OWNER.code) throw Fail(CoreErrorCategory.FORBIDDEN_WRITE, "NOT_OWNER")
                if (a.l(0) != b.rosterVersion) throw Fail(CoreErrorCategory.CONFLICT, "ROSTER_CHANGED")
                a.raw.participantChanges.orEmpty().filter { it.participantId != trip.ownerId }.forEach { change ->
                    val existing = change.participantId?.let { pid ->
                        b.companions.firstOrNull { it.participantId == pid } ?: throw Fail(CoreErrorCategory.CONFLICT, "PARTICIPANT_GONE")
                    }
                    val row = existing ?: XpLedgerParticipant().also { p -> p.participantId = "p" + (b.companions.size + 1); b.companions.add(p) }
                    row.displayName = change.displayName?.trim()?.takeIf { it.isNotEmpty() } ?: row.displayName
                        ?: throw Fail(CoreErrorCategory.VALIDATION, "NAME_REQUIRED")
                    row.active = change.active
                    row.sortOrder = change.sortOrder
                }
                // Mode 3 names the companions and sends no count: the named rows are the count.
                val count = a.ol(0) ?: 1L.takeIf { a.i(0, 1) == 1 }
                if (count != null && count != 1L + b.companions.count { it.active }) throw Fail(CoreErrorCategory.VALIDATION, "COUNT_MISMATCH")
                b.rosterMode = a.i(0, 1)
                b.rosterVersion++
                b.version++
            }
            ledgerResult()
        }
        else -> throw Fail(CoreErrorCategory.UNSUPPORTED, "UNKNOWN_OP_$kind")
    }
}

private fun StandInCore.draftCanvas(draftId: String): String =
    store.read("ledgers", LedgerArea::class.java).drafts[draftId]?.canvasId
        ?: throw Fail(CoreErrorCategory.NOT_FOUND_OR_GONE, "DRAFT_NOT_FOUND")

/**
 * ints[0] is the ExpenseField code of the one field this call sets (plain codes, not EditedMask bits):
 * strings[1] its text, optLongs[0] a day index, moneyRows the payer or share rows, stringLists[0] the
 * people sharing equally. The field's EditedMask bit is added to the draft's editedMask.
 */
private fun setDraft(d: XpExpenseDraft, a: Args, trip: Trip) {
    val text = a.s(1)
    val rows = a.raw.moneyRows.orEmpty().map { XpMoneyRow().apply { personId = it.personId; cents = it.cents } }
    d.editedMask = d.editedMask or when (a.i(0)) {
        ExpenseField.MERCHANT -> { d.merchant = text; EditedMask.MERCHANT }
        ExpenseField.AMOUNT_TEXT -> {
            d.amountText = text ?: a.ol(0)?.let(::cents)
            // A single payer pays the whole amount, whatever it was before.
            d.payers.singleOrNull()?.cents = 0
            EditedMask.AMOUNT
        }
        ExpenseField.CURRENCY -> { d.currency = text; EditedMask.CURRENCY }
        ExpenseField.CATEGORY -> { d.categoryId = text?.takeIf { it.isNotEmpty() }; EditedMask.CATEGORY }
        ExpenseField.NOTE -> { d.note = text; EditedMask.NOTE }
        ExpenseField.EXPENSE_DATE -> { d.expenseDate = text?.takeIf { it.isNotEmpty() }; EditedMask.DATE }
        ExpenseField.POI -> {
            d.poiId = text
            d.dayIndex = trip.canvas.days.firstOrNull { day -> day.items.any { it.routeItemId == text } }?.index?.toLong() ?: d.dayIndex
            EditedMask.POI_DAY
        }
        ExpenseField.OUT_OF_TRIP_DAY -> { d.poiId = null; d.dayIndex = a.ol(0)?.takeIf { it >= 0 }; EditedMask.POI_DAY }
        ExpenseField.PAYERS -> { d.payers = rows; EditedMask.PAYERS }
        ExpenseField.PAYER_SINGLE -> { d.payers = rows.take(1).onEach { it.cents = 0 }; EditedMask.PAYERS }
        ExpenseField.SHARES_EQUAL -> {
            d.shares = a.raw.stringLists.firstOrNull().orEmpty().map { id -> XpMoneyRow().apply { personId = id } }
            d.splitMode = SplitMode.EQUAL.code
            EditedMask.SHARES
        }
        ExpenseField.SHARES_CUSTOM -> { d.shares = rows; d.splitMode = SplitMode.CUSTOM.code; EditedMask.SHARES }
        else -> throw Fail(CoreErrorCategory.VALIDATION, "UNKNOWN_FIELD")
    }
}

/**
 * Reads an amount and a merchant from the hint and from any readable text in the image bytes; an
 * amount with cents is taken before whole numbers. A hint that is the image's MIME type says nothing.
 */
private fun recognize(d: XpExpenseDraft, given: String?, image: ByteArray?) {
    if (image == null || image.isEmpty()) throw Fail(CoreErrorCategory.VALIDATION, "IMAGE_REQUIRED")
    val hint = given?.takeUnless { it.startsWith("image/") }
    val text = listOfNotNull(hint, String(image, Charsets.ISO_8859_1).split(Regex("[^\\x20-\\x7e]+")).filter { it.length >= 4 }.joinToString(" "))
        .joinToString(" ")
    val found = AMOUNT.findAll(text).toList()
    val amount = found.filter { it.groupValues[2].isNotEmpty() }.ifEmpty { found }.map { it.value }.mapNotNull(::parseCents).maxOrNull()
    if (amount != null) d.amountText = cents(amount)
    hint?.split(Regex("\\s+"))?.firstOrNull { w -> w.isNotBlank() && w.none { it.isDigit() } }?.let { d.merchant = it }
    d.source = "receipt"
    d.autoMatched = amount != null
    d.recognizing = false
}

private fun revalidate(d: XpExpenseDraft) {
    val amount = parseCents(d.amountText)
    d.validationCode = when {
        amount == null || amount <= 0 -> "AMOUNT_INVALID"
        d.payers.isEmpty() -> "PAYERS_EMPTY"
        d.payers.any { it.cents != 0L } && d.payers.sumOf { it.cents } != amount -> "PAYERS_MISMATCH"
        d.splitMode == SplitMode.CUSTOM.code && d.shares.sumOf { it.cents } != amount -> "SHARES_MISMATCH"
        else -> null
    }
    d.valid = d.validationCode == null
}

internal fun parseCents(text: String?): Long? {
    val m = AMOUNT.matchEntire(text?.trim() ?: return null) ?: return null
    return m.groupValues[1].toLong() * 100 + (m.groupValues[2].padEnd(2, '0').toLongOrNull() ?: 0)
}

private fun cents(value: Long) = "%d.%02d".format(value / 100, value % 100)

/** [amount] split evenly between [ids], the first ones taking the odd cents. */
private fun equally(ids: List<String?>, amount: Long) =
    ids.mapIndexed { i, id -> XpMoneyRow().apply { personId = id; cents = amount / ids.size + if (i < amount % ids.size) 1 else 0 } }

/** The ledger as [me] sees it: people, totals, groups and the settlement computed from the expenses. */
private fun StandInCore.ledgerView(trip: Trip, me: String, cached: Boolean): XpLedger {
    val area = store.read("ledgers", LedgerArea::class.java)
    val book = area.books[trip.canvas.canvasId] ?: LedgerBook()
    val people = trip.roles.keys.map { uid ->
        XpLedgerPerson().apply { personId = uid; displayName = nickname(uid); isMe = uid == me; active = true; kind = 1 }
    } + book.companions.map { c -> XpLedgerPerson().apply { personId = c.participantId; displayName = c.displayName; active = c.active; kind = 2 } }
    // An expense with no share rows is split equally between the active people.
    val expenses = book.expenses.sortedBy { it.id }.map { e ->
        e.apply {
            if (shares.isEmpty()) shares = equally(people.filter { it.active }.map { it.personId }, amountCents)
            canEdit = createdBy == me || trip.roles[me] == MemberRole.OWNER.code
            canDelete = canEdit
        }
    }
    fun totals(indexes: List<Int>) = indexes.groupBy { expenses[it].currency ?: "CNY" }.map { (cur, list) ->
        XpLedgerTotal().apply {
            currency = cur
            totalCents = list.sumOf { expenses[it].amountCents }
            myPaidCents = list.sumOf { i -> expenses[i].payers.filter { it.personId == me }.sumOf { it.cents } }
            myShareCents = list.sumOf { i -> expenses[i].shares.filter { it.personId == me }.sumOf { it.cents } }
        }
    }
    val all = expenses.indices.toList()
    return XpLedger().apply {
        canvasId = trip.canvas.canvasId
        contentKind = trip.canvas.contentKind
        memberRole = trip.roles[me] ?: 0
        participantsSupported = true
        fromCache = cached
        fetchedAtMs = now()
        myUserId = me
        this.expenses = expenses
        this.people = people
        categories = BUILT_IN.map { (cid, label) -> XpLedgerCategory().apply { id = cid; name = label; icon = cid } } + book.categories
        // The owner heads the roster as its own row, followed by the companions without accounts.
        val owner = XpLedgerParticipant().apply {
            participantId = trip.ownerId; userId = trip.ownerId; displayName = nickname(trip.ownerId)
            active = true; isOwner = true; isMe = trip.ownerId == me; kind = 1
        }
        roster = XpLedgerRoster().apply {
            canManage = memberRole == MemberRole.OWNER.code; version = book.rosterVersion; mode = book.rosterMode
            participants = listOf(owner) + book.companions
        }
        publicBudget = XpLedgerBudget().apply { has = book.publicBudgetCents != null; amountCents = book.publicBudgetCents ?: 0; currency = "CNY" }
        personalBudget = XpLedgerBudget().apply { has = me in book.personalBudgets; amountCents = book.personalBudgets[me] ?: 0; currency = "CNY" }
        canSetPublicBudget = memberRole == MemberRole.OWNER.code
        totals = totals(all)
        dayGroups = all.groupBy { expenses[it].dayIndex }.filterKeys { it != null }.map { (day, idx) ->
            XpLedgerDayGroup().apply {
                dayIndex = day!!.toInt()
                date = trip.canvas.days.getOrNull(dayIndex)?.date
                subtotals = totals(idx)
                poiGroups = idx.filter { expenses[it].poiId != null }.groupBy { expenses[it].poiId!! }.map { (poi, p) ->
                    XpLedgerPoiGroup().apply { poiId = poi; poiName = expenses[p[0]].poiName; totals = totals(p); expenseIndexes = p }
                }
                extraneousIndexes = idx.filter { expenses[it].poiId == null }
            }
        }
        categoryGroups = all.filter { expenses[it].categoryId != null }.groupBy { expenses[it].categoryId!! }.map { (cid, idx) ->
            XpLedgerCategoryGroup().apply { categoryId = cid; label = categories.firstOrNull { it.id == cid }?.name; totals = totals(idx); expenseIndexes = idx }
        }
        unclassifiedIndexes = all.filter { expenses[it].categoryId == null }
        settlement = expenses.groupBy { it.currency ?: "CNY" }.map { (cur, list) -> settle(cur, list) }
        settlementFresh = true
        sync = XpLedgerSync().apply { status = LedgerSyncStatus.SYNCED.code; serverUpdatedAtMs = trip.updatedAtMs }
        expenseDrafts = area.drafts.values.filter { it.canvasId == canvasId }
    }
}

/** Balances are paid minus owed; transfers pay the largest debtor to the largest creditor first. */
private fun settle(currency: String, expenses: List<XpLedgerExpense>): XpLedgerSettlement {
    val balance = LinkedHashMap<String, Long>()
    expenses.forEach { e ->
        e.payers.forEach { balance.merge(it.personId ?: "", it.cents, Long::plus) }
        e.shares.forEach { balance.merge(it.personId ?: "", -it.cents, Long::plus) }
    }
    val open = balance.filterValues { it != 0L }.toMutableMap()
    val transfers = ArrayList<XpSettleTransfer>()
    while (open.size > 1) {
        val debtor = open.minByOrNull { it.value }!!
        val creditor = open.maxByOrNull { it.value }!!
        if (debtor.value >= 0 || creditor.value <= 0) break
        val amount = minOf(-debtor.value, creditor.value)
        transfers.add(XpSettleTransfer().apply { from = debtor.key; to = creditor.key; cents = amount })
        open[debtor.key] = debtor.value + amount
        open[creditor.key] = creditor.value - amount
        open.values.removeIf { it == 0L }
    }
    return XpLedgerSettlement().apply {
        this.currency = currency
        balances = balance.map { (p, c) -> XpSettleBalance().apply { personId = p; cents = c } }
        this.transfers = transfers
    }
}
