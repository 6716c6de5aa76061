/*
 * Bundles many unrelated roles into one class: each constructor sets tag and fills first and
 * second with the collaborators for one role, and each method casts those fields to the types it
 * needs. A method's casts therefore assume the matching constructor was used. The roles include an
 * ordered node set and a pair of them, and a size-bounded bitmap cache that overflows into a weak
 * cache. Others are whitespace-skipping text boundary search, an HTTP callback that resumes a
 * continuation, registries that reject conflicting entries, and applying edit commands to a
 * buffer. toString and collectFlow branch on tag.
 */
package app.auth.challenge

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.bridge.ChallengeError
import app.bridge.WechatAuthClient
import app.bridge.WechatAuthException
import app.buffers.SizedBuffer
import app.collections.ObjectVector
import app.bridge.ChallengeContinuation
import app.coroutines.Jobs
import app.diagnostics.Failures
import app.emoji.GlyphCallback
import app.emoji.GlyphInfo
import app.emoji.GlyphSpan
import app.emoji.SpanHolder
import app.errors.AppException
import app.flow.ValueHolder
import app.flow.ValueSink
import app.flow.ValueSource
import app.flow.channels.ChannelSource
import app.graphics.EdgeInsets
import app.images.CacheEntry
import app.images.CacheKey
import app.images.CachedImage
import app.images.StrongCache
import app.items.BatchFilter
import app.items.ItemBatch
import app.items.NodeSettings
import app.keying.KeyExtractor
import app.memory.WeakCache
import app.modifier.ChainNode
import app.net.ProbeResult
import app.net.RedirectProbe
import app.node.CompositeNode
import app.node.DetachAware
import app.node.NodeComparator
import app.node.NodeKinds
import app.node.NodeSet
import app.node.NodeStage
import app.node.TreeNode
import app.pipeline.Pipeline
import app.pipeline.PipelineFilter
import app.pipeline.PipelineSink
import app.pipeline.PipelineView
import app.primitives.ConstructorEntry
import app.primitives.ConstructorKey
import app.primitives.RegistrySnapshot
import app.ranges.RangePacking
import app.registry.Token
import app.registry.WrapperEntry
import app.saving.SaveScope
import app.saving.StateSaver
import app.ui.callbacks.EqualityPolicy
import app.state.ObservableState
import app.state.StateFactory
import app.storage.EntryMap
import app.text.AnnotatedText
import app.text.TextSpan
import app.text.segment.BoundaryProvider
import app.text.segment.SegmentFinder
import app.types.PrimitiveType
import app.ui.callbacks.EditBuffer
import app.ui.callbacks.EditCommand
import app.ui.callbacks.EditorValue
import app.ui.material.ScopedCache
import app.ui.support.ForwardingSink
import app.util.ImageUtils
import com.ixtanor.core.shared.XpAuthPurpose
import com.ixtanor.core.shared.XpNativeChallenge
import com.ixtanor.core.shared.XpWechatProof
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.lang.ref.Reference
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference
import java.security.GeneralSecurityException
import java.text.BreakIterator
import java.util.Arrays
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.coroutineContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.maplibre.android.camera.CameraPosition

/**
 * (createWechatProof, tag 5, is in src/main.)
 * Multi-purpose holder whose behaviour is picked by [tag]; [first] and [second]
 * keep whatever state the selected variant needs.
 */
class Dispatcher : SegmentFinder, ValueSource, StateSaver, StrongCache, Callback, GlyphCallback, BatchFilter {
    @JvmField
    val tag: Int

    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    constructor(tag: Int, first: Any?, second: Any?) {
        this.tag = tag
        this.first = first
        this.second = second
    }

    constructor(presenter: WechatAuthClient, currentGeneration: () -> Long) : this(
        tag = 5,
        first = presenter,
        second = currentGeneration,
    )

    /**
     * Holds the layout node and an observable state created from the settings with the default
     * equality policy; currentSettings reads that state's value back.
     */
    constructor(layoutNode: TreeNode, settings: NodeSettings) : this(
        tag = 25,
        first = layoutNode,
        second = StateFactory.create(settings, EqualityPolicy.DEFAULT),
    )

    /**
     * Copies both maps from the snapshot, so registrations on this instance leave the snapshot's
     * own maps unchanged.
     */
    constructor(snapshot: RegistrySnapshot) : this(
        tag = 20,
        first = HashMap(snapshot.constructors),
        second = HashMap(snapshot.wrappers),
    )

    /**
     * The strong ScopedCache receives this instance along with the size limit, and the weak cache
     * receives the bitmaps that putBitmap finds larger than that limit.
     */
    constructor(maxSize: Int, weakCache: WeakCache) {
        this.tag = 15
        this.first = weakCache
        this.second = ScopedCache(maxSize, this)
    }

    /**
     * The InputMethodManager is looked up lazily from the view's context on the first
     * getInputMethodManager call; the lazy is unsynchronized, so it relies on single-threaded
     * access.
     */
    constructor(view: View) {
        this.tag = 0
        this.first = view
        this.second = lazy(LazyThreadSafetyMode.NONE) {
            (this.first as View).context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }
    }

    /**
     * The LinkedHashMap in second holds per-key counts that rebuildCounts clears and refills for
     * each batch.
     */
    constructor(keys: KeyExtractor) : this(
        tag = 22,
        first = keys,
        second = LinkedHashMap<Any?, Int>(),
    )

    /**
     * Fills first and second with defaults chosen by tag; tags not listed fall back to two empty
     * LinkedHashMaps, and tag 11 leaves both null.
     */
    constructor(l: Int) : this(l, null, null) {
        when (l) {
            20 -> {
                this.first = HashMap<Any, Any>()
                this.second = HashMap<Any, Any>()
            }

            27 -> this.first = ObjectVector(arrayOfNulls<TreeNode>(16))
            28 -> {
                this.first = ObjectVector(arrayOfNulls<Reference<*>>(16))
                this.second = ReferenceQueue<Any>()
            }

            10 -> {
                this.first = SizedBuffer(8)
                this.second = ScopedCache(16, 0)
            }

            11 -> {}
            23 -> {
                this.second = lazy(LazyThreadSafetyMode.NONE) { HashMap<TreeNode, Int>() }
                val comparator = NodeComparator(1)
                this.first = NodeSet(comparator)
            }

            // A tag-24 instance pairs two tag-23 node sets; updateNode, containsNode and
            // hasPendingItems work on this pair.
            24 -> {
                this.first = Dispatcher(23)
                this.second = Dispatcher(23)
            }

            else -> {
                this.first = LinkedHashMap<Any, Any>()
                this.second = LinkedHashMap<Any, Any>()
            }
        }
    }

    constructor(map: org.maplibre.android.maps.w_2, listeners: ArrayList<Any?>) {
        this.tag = 19
        WeakReference(this)
        WeakReference(this)
        CopyOnWriteArrayList<Any?>()
        CopyOnWriteArrayList<Any?>()
        CopyOnWriteArrayList<Any?>()
        CopyOnWriteArrayList<Any?>()
        CopyOnWriteArrayList<Any?>()
        org.maplibre.android.location.b_2(this)
        org.maplibre.android.location.c_2(this)
        val listener = org.maplibre.android.location.a_2(this)
        this.first = map
        listeners.add(listener)
    }

    /**
     * first is a read view over the same pipeline that is kept in second.
     */
    constructor(pipeline: Pipeline) : this(
        tag = 6,
        first = PipelineView(pipeline),
        second = pipeline,
    )

    val isEnglish: Boolean
        get() = currentLocale().language == "en"

    /**
     * True when either of the two inner node sets holds a node; it only works on the paired tag-24
     * form.
     */
    val hasPendingItems: Boolean
        get() = !(((this.second as Dispatcher).first as NodeSet).isEmpty() &&
            ((this.first as Dispatcher).first as NodeSet).isEmpty())

    @Throws(GeneralSecurityException::class)
    fun registerConstructor(entry: ConstructorEntry) {
        // The key combines the entry's key class with PrimitiveType, so entries are told apart
        // only by their key class.
        val key = ConstructorKey(entry.keyClass, PrimitiveType::class.java)
        val map = this.first as HashMap<ConstructorKey, ConstructorEntry>
        if (!map.containsKey(key)) {
            map[key] = entry
            return
        }
        val existing = map.get(key) as ConstructorEntry
        // Re-registering is accepted only with an entry that is equal in both directions; an equal
        // duplicate is a no-op, and any other entry raises GeneralSecurityException and keeps the
        // existing one.
        if (!(existing == entry && entry == existing)) {
            throw GeneralSecurityException("Attempt to register non-equal PrimitiveConstructor object for already existing object of type: $key")
        }
    }

    @Throws(GeneralSecurityException::class)
    fun registerWrapper(wrapper: WrapperEntry?) {
        // null is rejected up front; otherwise wrappers are keyed by input class with the same
        // accept-equal, reject-different rule as registerConstructor.
        if (wrapper == null) {
            throw NullPointerException("wrapper must be non-null")
        }
        val klass = wrapper.inputClass()
        val map = this.second as HashMap<Class<*>, WrapperEntry>
        if (!map.containsKey(klass)) {
            map[klass] = wrapper
            return
        }
        val existing = map.get(klass) as WrapperEntry
        if (!(existing == wrapper && wrapper == existing)) {
            throw GeneralSecurityException("Attempt to register non-equal PrimitiveWrapper object or input class object for already existing object of type$klass")
        }
    }

    fun removeNode(layoutNode: TreeNode): Boolean {
        // Only attached nodes may be removed; an unattached one is reported and an exception is
        // thrown before the set is touched.
        if (!layoutNode.isAttached()) {
            Failures.illegalState("DepthSortedSet.remove called on an unattached node")
            throw NullPointerException()
        }
        return (this.first as NodeSet).remove(layoutNode)
    }

    fun formatString(i: Int, vararg objArr: Any?): String {
        // The arguments are copied into a fresh array before being spread into
        // Resources.getString.
        val objArrCopyOf = Arrays.copyOf(objArr, objArr.size)
        return (this.second as Resources).getString(i, *objArrCopyOf)
    }

    override fun getSpans(): Any? {
        return this.first as SpanHolder?
    }

    override fun setSpanFor(
        charSequence: CharSequence,
        i: Int,
        i2: Int,
        info: GlyphInfo
    ): Boolean {
        // When bit 4 of the glyph flags is set, no span is added but true is still returned.
        if ((info.flags and 4) > 0) {
            return true
        }
        // The span holder is created on the first span, reusing the text if it is already
        // Spannable and copying it into a SpannableString otherwise; later calls add to the same
        // holder.
        if (this.first as SpanHolder? == null) {
            this.first = SpanHolder(
                if ((charSequence is Spannable)) charSequence else SpannableString(
                    charSequence
                )
            )
        }
        this.second as Token
        val span = GlyphSpan(info)
        (this.first as SpanHolder).setSpan(
            span,
            i,
            i2,
            0x21
        )
        return true
    }

    override fun rebuildCounts(
        batch: ItemBatch
    ) {
        // Counts restart from zero for each batch, so the cap applies within one batch only.
        val counts = this.second as LinkedHashMap<Any?, Int>
        counts.clear()
        val iterator = batch.items.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            val key = (this.first as KeyExtractor).keyOf(item)
            val count = counts.get(key) ?: 0
            // Keeps at most 7 items per key and removes later ones in place; with eight items
            // sharing one key, the eighth is dropped because its count is already 7.
            if (count == 7) {
                iterator.remove()
                continue
            }
            counts[key] = count + 1
        }
    }

    override fun areItemsEqual(
        oldItem: Any?,
        newItem: Any?
    ): Boolean {
        // Items count as the same item when their extracted keys are equal, whatever their other
        // fields hold.
        val extractor = this.first as KeyExtractor
        return extractor.keyOf(oldItem) == extractor.keyOf(newItem)
    }

    override fun previousStartBoundary(
        i: Int
    ): Int {
        // Moves back one boundary at a time until the character at the boundary is not whitespace,
        // with each offset validated by the provider first; if preceding(6) yields 3 and text[3]
        // is a space, the next step asks preceding(3). -1 means no boundary is left.
        var preceding = i
        do {
            val provider = this.second as BoundaryProvider
            provider.checkOffset(preceding)
            preceding = (provider.breakIterator as BreakIterator).preceding(
                preceding
            )
            if (preceding == -1) {
                return -1
            }
        } while (Character.isWhitespace((this.first as CharSequence).get(preceding)))
        return preceding
    }

    override fun nextEndBoundary(
        i: Int
    ): Int {
        // Moves forward until the character just before the boundary is not whitespace; if
        // following(0) yields 3 and text[2] is a space, the next step asks following(3).
        var following = i
        do {
            val provider = this.second as BoundaryProvider
            provider.checkOffset(following)
            following = (provider.breakIterator as BreakIterator).following(
                following
            )
            if (following == -1) {
                return -1
            }
        } while (Character.isWhitespace((this.first as CharSequence).get(following - 1)))
        return following
    }

    override fun putBitmap(
        key: CacheKey,
        bitmap: Bitmap,
        extras: Map<*, *>
    ) {
        // Bitmaps no larger than the strong cache's max size are stored there; larger ones are
        // removed from it and put into the weak cache instead.
        val size = ImageUtils.allocationSize(bitmap)
        val cache = this.second as ScopedCache
        val maxSize = synchronized(cache.lock as Token) { cache.maxSize }
        if (size <= maxSize) {
            val target = this.second as ScopedCache
            val entry = CacheEntry(bitmap, extras, size)
            val previous = synchronized(target.lock as Token) {
                // The new entry's size is added before the put and the replaced entry's size
                // subtracted after, so size stays the sum of stored entries; replacing a 100-byte
                // entry with a 300-byte one raises size by 200.
                target.size += target.safeSizeOf(key, entry)
                val entries = target.map as EntryMap
                val old = entries.backing.put(key, entry)
                if (old != null) {
                    target.size -= target.safeSizeOf(key, old)
                }
                old
            }
            // entryRemoved and the trim run outside the lock, after the map has been updated.
            if (previous != null) {
                target.entryRemoved(key, previous, entry)
            }
            target.trimToSize(target.maxSize)
            return
        }
        (this.second as ScopedCache).remove(key)
        (this.first as WeakCache).put(key, bitmap, extras, size)
    }

    override suspend fun collectFlow(
        collector: ValueSink
    ) {
        // Tag 7 wraps the collector in a forwarding sink with the filter from second; every other
        // tag expects a channel source in first and a value holder in second.
        when (tag) {
            7 -> {
                val sink = ForwardingSink(5, collector, this.second as PipelineFilter)
                (this.first as ValueSource).collectFlow(sink)
            }

            else -> {
                val flag = kotlin.jvm.internal.s_2()
                val sink = PipelineSink(flag, collector, this.second as ValueHolder, 2)
                (this.first as ChannelSource).collectFlow(sink)
            }
        }
    }

    override fun removeEntry(
        i: Int
    ) {
        // Levels 40 and up empty the strong cache by trimming to -1; levels 10 to 19 halve it, so
        // a size of 900 is trimmed to 450; other levels leave it unchanged.
        if (i >= 40) {
            (this.second as ScopedCache).trimToSize(-1)
            return
        }
        if (10 <= i && i < 20) {
            val cache = this.second as ScopedCache
            val size = synchronized(cache.lock as Token) { cache.size }
            cache.trimToSize(size / 2)
        }
    }

    override fun nextStartBoundary(
        i: Int
    ): Int {
        // Advances until the character at the boundary is not whitespace; reaching the end of the
        // text counts as no boundary and returns -1, so the last word has no next start.
        var following = i
        while (true) {
            val provider = this.second as BoundaryProvider
            provider.checkOffset(following)
            following = (provider.breakIterator as BreakIterator).following(
                following
            )
            if (following == -1) {
                return -1
            }
            val text = this.first as CharSequence
            if (following == text.length) {
                return -1
            }
            if (!Character.isWhitespace(text.get(following))) {
                return following
            }
        }
    }

    /**
     * The lookup and the hit or miss count share one lock; a hit wraps the stored bitmap and
     * extras in a new CachedImage, and a miss returns null.
     */
    override fun fetch(key: CacheKey): CachedImage? {
        val cache = this.second as ScopedCache
        val found = synchronized(cache.lock as Token) {
            val entries = cache.map as EntryMap
            val value = entries.backing.get(key)
            if (value != null) {
                cache.hitCount++
            } else {
                cache.missCount++
            }
            value
        }
        val entry = found as CacheEntry?
        if (entry != null) {
            return CachedImage(entry.bitmap, entry.extras)
        }
        return null
    }

    override fun contains2(key: CacheKey): Boolean {
        // Removes the key from the strong cache and reports whether an entry was there; the weak
        // cache is not consulted.
        return (this.second as ScopedCache).remove(key) != null
    }

    override fun previousEndBoundary(
        i: Int
    ): Int {
        // Moves back until the character before the boundary is not whitespace; a boundary at
        // offset 0 has no preceding character and yields -1.
        var preceding = i
        do {
            val provider = this.second as BoundaryProvider
            provider.checkOffset(preceding)
            preceding = (provider.breakIterator as BreakIterator).preceding(
                preceding
            )
            if (preceding == -1) {
                return -1
            }
            if (preceding == 0) {
                return -1
            }
        } while (Character.isWhitespace((this.first as CharSequence).get(preceding - 1)))
        return preceding
    }

    override fun invokeAction(
        scope: SaveScope,
        value: Any?
    ): Any? {
        // first holds the action to run; the scope and value are passed straight through and its
        // result is returned.
        val action: (SaveScope, Any?) -> Any? =
            this.first as (SaveScope, Any?) -> Any?
        return action(scope, value)
    }

    override fun onFailure(
        call: Call,
        iOException: IOException
    ) {
        // The continuation is resumed with a failure result only while it is still active, so a
        // cancelled caller is not resumed.
        val continuation = this.first as ChallengeContinuation
        if (continuation.isActive()) {
            continuation.resumeWith(
                ProbeResult(error = RedirectProbe.describeFailure(this.second as RedirectProbe, call, iOException))
            )
        }
    }

    override fun onResponse(
        call: Call,
        response: Response
    ) {
        val probe = this.second as RedirectProbe
        // response.use closes the response on every path, and an IOException while reading becomes
        // an error result instead of propagating.
        val result = try {
            response.use {
                val statusCode = response.code
                val location = response.header("Location")
                var text: String? = null
                if (response.code == 200) {
                    val body = response.body
                    if (body != null) {
                        val stream = body.source().inputStream()
                        val collected = ByteArrayOutputStream()
                        val chunk = ByteArray(8192)
                        // Reads at most 64 KiB; a longer body leaves the text unset.
                        do {
                            // Each read asks for at most 65537 minus the bytes already held, which
                            // leaves room for one byte past 64 KiB to expose an oversized body; at
                            // 65536 bytes held the read asks for 1 byte, and receiving it ends the
                            // loop with text still null.
                            val read = stream.read(chunk, 0, Math.min(8192, 65537 - collected.size()))
                            if (read == -1) {
                                text = collected.toString(Charsets.UTF_8.name())
                                break
                            }
                            collected.write(chunk, 0, read)
                        } while (collected.size() <= 65536)
                    }
                }
                // Status and Location are reported for every status code; only a 200 response has
                // its body read.
                ProbeResult(statusCode, location, text)
            }
        } catch (e: IOException) {
            ProbeResult(error = RedirectProbe.describeFailure(probe, call, e))
        }
        val continuation = this.first as ChallengeContinuation
        // As in onFailure, the result is delivered only while the continuation is active.
        if (continuation.isActive()) {
            continuation.resumeWith(result)
        }
    }

    fun addNode(layoutNode: TreeNode) {
        // Same attachment rule as removeNode.
        if (!layoutNode.isAttached()) {
            Failures.illegalState("DepthSortedSet.add called on an unattached node")
            throw NullPointerException()
        }
        (this.first as NodeSet).add(layoutNode)
    }

    fun updateNode(
        layoutNode: TreeNode,
        z: Boolean
    ) {
        val secondSet = this.second as Dispatcher
        val firstSet = this.first as Dispatcher
        // With z set, the node goes into both sets; otherwise it is added to the second set only
        // if the first set does not already hold it.
        if (z) {
            firstSet.addNode(layoutNode)
            secondSet.addNode(layoutNode)
        } else if (!(firstSet.first as NodeSet).contains(layoutNode)) {
            secondSet.addNode(layoutNode)
        }
    }

    override fun keys(): Set<Any?> {
        val cache = this.second as ScopedCache
        val copy = synchronized(cache.lock as Token) {
            val entries = (cache.map as EntryMap).backing.entries
            // Entries are copied under the lock, so the returned key set is a snapshot that later
            // cache changes do not affect.
            val result = LinkedHashMap<Any?, Any?>(entries.size)
            for (entry in (cache.map as EntryMap).backing.entries) {
                result[entry.key] = entry.value
            }
            result
        }
        return copy.keys
    }

    fun applyEdits(list: List<EditCommand>): EditorValue {
        var last: EditCommand? = null
        try {
            val size = list.size
            for (index in 0 until size) {
                val command = list[index]
                last = command
                // Commands run in order on the buffer in second; last tracks the one currently
                // running so that a failure can be pinpointed.
                command.apply(this.second as EditBuffer)
            }
        } catch (e2: Exception) {
            // On any exception, the message lists the buffer length, composition, selection and
            // every command, marks the failing one with "> ", and wraps the original cause.
            val builder = StringBuilder()
            val length = (this.second as EditBuffer).text.length
            val composition = (this.second as EditBuffer).composition().toString()
            val buffer = this.second as EditBuffer
            builder.append(
                "Error while applying EditCommand batch to buffer (length=" + length + ", composition=" + composition +
                    ", selection=" + TextSpan.describe(RangePacking.pack(buffer.selectionStart, buffer.selectionEnd)) + "):"
            )
            builder.append('\n')
            val failed = last
            list.joinTo(builder, separator = "\n") { command ->
                if (command === failed) "> $command" else command.toString()
            }
            throw RuntimeException(builder.toString(), e2)
        }
        val buffer = this.second as EditBuffer
        val text = AnnotatedText(buffer.text.toString())
        val selectionBuffer = this.second as EditBuffer
        val packed = RangePacking.pack(selectionBuffer.selectionStart, selectionBuffer.selectionEnd)
        val range = TextSpan(packed)
        var kept: TextSpan? = null
        // If the previous value's selection was not reversed, the new range is used as is;
        // otherwise its ends are swapped, so a buffer selection of 2..5 becomes 5..2.
        if (!TextSpan.isReversed((this.first as EditorValue).selection)) {
            kept = range
        }
        val selection = if (kept != null) kept.packed else RangePacking.pack(TextSpan.maxOf(packed), TextSpan.minOf(packed))
        val composition = (this.second as EditBuffer).composition()
        val value = EditorValue(text, selection, composition)
        // The result is kept in first, so the next call takes its selection direction from it.
        this.first = value
        return value
    }

    override fun toString(): String {
        // Tag 23 prints its node set, tag 17 prints the two insets in first and second as bounds,
        // and other tags use the default.
        return when (tag) {
            23 -> {
                return (this.first as NodeSet).toString()
            }

            17 -> {
                return "Bounds{lower=" + (this.first as EdgeInsets?) + " upper=" + (this.second as EdgeInsets?) + "}"
            }

            else -> {
                return super.toString()
            }
        }
    }

    fun containsNode(layoutNode: TreeNode, z: Boolean): Boolean {
        // With z set, only the first set is checked; otherwise a node in either set counts.
        val contained = ((this.first as Dispatcher).first as NodeSet).contains(layoutNode)
        if (z) {
            return contained
        }
        return contained || ((this.second as Dispatcher).first as NodeSet).contains(layoutNode)
    }

    fun getInputMethodManager(): InputMethodManager {
        return (this.second as Lazy<Any?>).value as InputMethodManager
    }

    fun currentLocale(): Locale {
        // The first configured locale is used, with Simplified Chinese as the fallback when none
        // is returned.
        return ((this.second as Resources).configuration.locales.get(0) ?: Locale.SIMPLIFIED_CHINESE)
    }

    fun currentSettings(): NodeSettings {
        return (this.second as ObservableState).value as NodeSettings
    }

    companion object {
        @JvmStatic
        fun checkCameraUnchanged(x: Dispatcher) {
            val f0 = (x.first as org.maplibre.android.maps.w_2).d.c()
            val f1 = x.second as CameraPosition?
            if (f1 == null) {
                x.second = f0
                throw NullPointerException()
            }
            if (!(f0.bearing == f1.bearing)) {
                throw NullPointerException()
            }
            if (!(f0.tilt == f1.tilt)) {
                throw NullPointerException()
            }
            if (!(f0.zoom == f1.zoom)) {
                throw AppException(
                    "The LocationComponent has to be activated with one of the "
                            + "LocationComponent#activateLocationComponent overloads before any other methods are invoked.",
                    0
                )
            }
            x.second = f0
        }

        @JvmStatic
        fun resetSubtree(node: TreeNode) {
            val state = node.measureState
            if (state.stage == NodeStage.Idle && !state.pendingLayout && !state.pendingMeasure &&
                !node.isDeactivated && node.isPlaced()
            ) {
                val head = node.nodes.head as ChainNode
                // Only chain nodes flagged with kind 0x100 are visited and told to detach.
                if ((head.childKinds and 0x100) != 0) {
                    // Walks the chain from head while childKinds shows that later nodes carry the
                    // bit, and stops at the first node whose remaining chain lacks it.
                    var current: ChainNode? = head
                    while (current != null) {
                        if ((current.kinds and 0x100) != 0) {
                            var pending: ChainNode? = current
                            var stack: ObjectVector<ChainNode>? = null
                            while (pending != null) {
                                if (pending is DetachAware) {
                                    pending.onDetach(NodeKinds.coordinatorFor(pending, 256))
                                } else if ((pending.kinds and 0x100) != 0 && pending is CompositeNode) {
                                    // A composite node with exactly one matching delegate is
                                    // followed directly without the stack; with two or more, all
                                    // matching delegates are pushed and then popped depth-first.
                                    var delegate = pending.firstDelegate
                                    var count = 0
                                    while (delegate != null) {
                                        if ((delegate.kinds and 0x100) != 0) {
                                            if (++count == 1) {
                                                pending = delegate
                                            } else {
                                                if (stack == null) {
                                                    stack = ObjectVector(arrayOfNulls<ChainNode>(16))
                                                }
                                                if (pending != null) {
                                                    stack.add(pending)
                                                    pending = null
                                                }
                                                stack.add(delegate)
                                            }
                                        }
                                        delegate = delegate.child
                                    }
                                    if (count == 1) {
                                        continue
                                    }
                                }
                                // Takes the next pending node from the stack, or null when none
                                // remain, which ends the walk for this chain node.
                                pending = NodeKinds.popOrNull(stack)
                            }
                        }
                        if ((current.childKinds and 0x100) == 0) {
                            break
                        }
                        current = current.child
                    }
                }
            }
            node.needsRefresh = false
            // Children are visited recursively, so the whole subtree gets the same treatment.
            val children = node.children()
            val size = children.size
            if (size > 0) {
                val content = children.content
                var i = 0
                do {
                    resetSubtree(content[i] as TreeNode)
                } while (++i < size)
            }
        }
    }
}
