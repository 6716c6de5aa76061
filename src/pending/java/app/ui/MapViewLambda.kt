/*
 * Routes each call to one of thirty unrelated single-argument callbacks. The kind field is fixed
 * at construction and picks the branch, and target is cast to whatever that branch works on, so a
 * kind paired with the wrong target type fails with ClassCastException. Most branches return Unit,
 * but some return a value the caller uses: the clamped scroll delta of kind 3, the booleans of
 * kinds 15 and 17, and the stop label of kind 28. Kind 26 builds a container view and, when the
 * map host allows it, configures and attaches a MapLibre map view with its listeners.
 */
package app.ui

import android.content.Context
import android.content.pm.PackageManager
import android.os.CancellationSignal
import android.text.TextUtils
import android.view.ViewGroup
import app.articles.ArticleOrigin
import app.articles.ArticleTask
import app.articles.OriginTracker
import app.map.MapActive
import app.map.MapCameraChangeListener
import app.map.MapCameraMoveListener
import app.map.MapHost
import app.map.MapLibreConfig
import app.map.MapLibreSetup
import app.map.MapLoadedListener
import app.map.MapReadyHandler
import app.jalvenor.BoundsLambda
import app.jalvenor.MapContainerLayout
import app.jalvenor.TapTarget
import app.jalvenor.TargetSelectLambda
import app.trip.ui2.NavConfigLambda
import app.trip.ui2.PendingSelection
import app.trip.ui2.ScreenActions
import com.ixtanor.core.shared.CanvasDisplayText
import com.ixtanor.core.shared.XpArticleSource
import com.ixtanor.core.shared.XpRbStop
import org.maplibre.android.MapLibre
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.log.Logger
import java.util.Objects
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Single-argument callbacks sharing one class: [kind] selects the behaviour,
 * [target] holds the captured value it works on.
 */
class MapViewLambda(val kind: Int, val target: Any?) : Function1<Any?, Any?> {
  /**
   * The second argument is not stored, and this constructor always builds kind 1 with the holder
   * as target.
   */
  constructor(holder: CoordinatesHolder?, ignored: J.J_2?) : this(1, holder)

  @Suppress("UNCHECKED_CAST")
  override fun invoke(p1: Any?): Any? =
    when (kind) {
      0 -> {
        val semantics = p1 as F0.k_2
        semantics.i(
          E.E_2.c,
          E.D_2(
            Handle.Cursor,
            (target as E.n_2).a(),
            E.C_2.Middle,
            true,
          ),
        )
        Unit
      }
      1 -> {
        val coordinates = p1 as H0.K_2
        // A null holder makes this branch a no-op.
        val holder = target as CoordinatesHolder?
        if (holder != null) {
          holder.coordinates.value = coordinates
        }
        Unit
      }
      2 -> {
        val drawModifier = p1 as g0.I_2
        val node = target as w0.t_2
        if (node.s()) {
          w0.c0_2.f(node).d(node, drawModifier.a)
        }
        Unit
      }
      3 -> {
        val rawGroundDistancePx = (p1 as Number).toFloat()
        val state = target as ScrollOffsetState
        val nextOffset = state.offset.e() + rawGroundDistancePx
        // Keeps the offset within 0 and maxOffset and returns the part actually applied. For
        // example, at offset 90 with max 100, a delta of 25 yields 10; at offset 5, a delta of -20
        // yields -5.
        val effectiveDelta =
          when {
            nextOffset > state.maxOffset.e() -> state.maxOffset.e() - state.offset.e()
            nextOffset < 0f -> -state.offset.e()
            else -> rawGroundDistancePx
          }
        state.offset.g(state.offset.e() + effectiveDelta)
        effectiveDelta
      }
      4 -> {
        (target as C.F).a(p1 as N0.i_2)
        Unit
      }
      5 -> {
        // Any non-null throwable cancels the signal, while a null completion leaves it alone.
        if ((p1 as Throwable?) != null) {
          (target as CancellationSignal).cancel()
        }
        Unit
      }
      6 -> {
        F0.u_2.f(p1 as F0.k_2, (target as F0.h_2).a)
        Unit
      }
      7 -> {
        (p1 as MutableList<Any?>).add((target as w.M_2).invoke() as Float)
        true
      }
      8 -> (target as H3.f_2).f((p1 as Number).toInt())
      9 -> {
        ((target as I2.g_2).c as I3.q_2).V(false)
        Unit
      }
      10 -> {
        F0.u_2.d(p1 as F0.k_2, (target as m3.h_2).d as String)
        Unit
      }
      11 -> {
        val scope = p1 as g0.U_2
        val anchors = target as n.c_2
        // This local shadows the target field for the rest of the branch.
        val target = (anchors.d() as Number).toFloat()
        val current = J.X2_2.d(scope, target)
        val max = J.X2_2.e(scope, target)
        // A zero max would divide by zero, so the fraction is forced to 1 in that case.
        scope.i(if (max == 0f) 1f else current / max)
        scope.s(J.X2_2.c)
        Unit
      }
      12 -> {
        (p1 as Number).toFloat()
        (target as T0.b_2).S(56)
      }
      13 -> {
        (target as AtomicBoolean).set(true)
        Unit
      }
      14 -> {
        val origin = p1 as ArticleOrigin
        val tracker = target as OriginTracker
        val callback = tracker.callback
        // A registered callback takes the origin instead of this branch releasing it.
        if (callback != null) {
          callback.invoke(origin)
        } else {
          synchronized(tracker) {
            // Only release the origin that is still the tracked one.
            if (tracker.current === origin) {
              origin.release()
              tracker.current = null
            }
          }
        }
        Unit
      }
      15 -> {
        val task = p1 as ArticleTask
        // This uses equals, not identity, to match the task's source.
        task.source == (target as XpArticleSource)
      }
      16 -> {
        (target as I3.k_2<Unit>).resumeWith(Result.success(Unit))
        Unit
      }
      17 -> {
        val packageName = p1 as String
        val manager = target as PackageManager
        try {
          // getPackageInfo throws NameNotFoundException when the package is not installed, which
          // maps to false.
          manager.getPackageInfo(packageName, 0)
          true
        } catch (ignored: PackageManager.NameNotFoundException) {
          false
        }
      }
      18 -> {
        // Builds a copy of the current value with its first field cleared and the rest kept.
        val current = p1 as M0.q_2
        (target as M0.e_2).a(
          M0.q_2(
            null,
            current.b,
            current.c,
            current.d,
            current.e,
          ),
        ).d
      }
      19 -> {
        N.C_2.e.removeFrameCallback(target as N.B_2)
        Unit
      }
      20 -> {
        val outer = p1 as Throwable?
        val cancelled = CancellationException("Recomposer effect job completed")
        // The completion cause, possibly null, is chained under the cancellation so it stays
        // visible.
        cancelled.initCause(outer)
        val self = target as N.y0_2
        synchronized(self.b) {
          val runnerJob = self.c
          // With a runner job, the state goes to ShuttingDown and the job receives the exception,
          // with a completion step registered. Without a job, the exception is kept in d and the
          // state goes straight to ShutDown.
          if (runnerJob != null) {
            self.r.h(N.s0_2.ShuttingDown)
            runnerJob.a(cancelled)
            self.o = null
            runnerJob.g(CaptureLambda(29, self, outer))
          } else {
            self.d = cancelled
            self.r.h(N.s0_2.ShutDown)
          }
        }
        Unit
      }
      21 -> {
        (target as N.u_2).v(p1)
        Unit
      }
      22 -> {
        val state = target as PendingSelection
        // Activation happens only while a pending id is set.
        if (state.pendingId.value != null) state.setActive(true)
        Unit
      }
      23 -> {
        (target as ScreenActions).onOriginReady.invoke()
        Unit
      }
      24 -> {
        val config = p1 as x1.E_2
        val route = target as x1.v_2
        config.a(route.i, NavConfigLambda.popUpConfig)
        config.b = true
        config.c = true
        Unit
      }
      25 -> {
        (target as Q3.i_2).c()
        Unit
      }
      26 -> {
        val context = p1 as Context
        // The container is created on every call, so the caller always gets a view even when no
        // map is added to it.
        val mapContainer: ViewGroup = MapContainerLayout(context)
        val transport = target as MapHost
        // A destroyed host, an inactive lifecycle or an already stored mapView skips creation,
        // which keeps one host from getting a second map.
        if (!transport.destroyed && transport.lifecycleState() is MapActive && transport.mapView == null) {
          val mapLibre = MapLibreSetup
          val mapContext = transport.context
          // One-time MapLibre setup shared by all map views.
          synchronized(mapLibre) {
            // The lock plus this flag mean only the first map creation runs the shared setup, and
            // later ones skip it.
            if (!MapLibreSetup.initialized) {
              MapLibre.getInstance(mapContext.applicationContext)
              val defaultTransform = u4.a_2.b
              a1.d_2.a = false
              Logger.setVerbosity(99)
              // The configured factory wins. Otherwise requireNonNull throws NullPointerException
              // with the message "defaultObj" when no default exists either.
              val factory = MapLibreConfig.callFactory ?: Objects.requireNonNull(u4.a_2.c, "defaultObj")
              u4.a_2.d = factory
              MapLibreSetup.initialized = true
            }
          }
          val attributes =
            mapContext.obtainStyledAttributes(null, h4.d_2.b, 0, 0)
          // These defaults are replaced by the attribute reads below, mostly with the same
          // fallback values, and some are replaced again by the forced settings after the finally
          // block.
          val options = org.maplibre.android.maps.x_2()
          options.f = true
          options.g = true
          options.h = 8388661
          options.k = true
          options.l = 8388691
          options.n = -1
          options.o = true
          options.p = 8388691
          options.r = 0.0
          options.s = 25.5
          options.t = 0.0
          options.u = 60.0
          options.v = true
          options.w = true
          options.x = true
          options.y = true
          options.z = true
          options.A = true
          options.B = true
          options.C = true
          options.D = 4
          options.E = false
          options.F = true
          options.N = true
          val density = mapContext.resources.displayMetrics.density
          // The finally block recycles the TypedArray even if a read throws.
          try {
            val cameraAttributes = k4.a_2(attributes)
            options.d = CameraPosition(cameraAttributes.b, cameraAttributes.d, cameraAttributes.c, cameraAttributes.a, null)
            options.I = attributes.getString(1)
            val style = attributes.getString(0)
            // TextUtils.isEmpty treats null and "" alike, so the value from index 1 survives
            // unless index 0 holds text.
            if (!TextUtils.isEmpty(style)) {
              options.I = style
            }
            options.z = attributes.getBoolean(49, true)
            options.w = attributes.getBoolean(47, true)
            options.x = attributes.getBoolean(38, true)
            options.v = attributes.getBoolean(46, true)
            options.y = attributes.getBoolean(48, true)
            options.A = attributes.getBoolean(37, true)
            options.B = attributes.getBoolean(45, true)
            options.s = attributes.getFloat(9, 25.5f).toDouble()
            options.r = attributes.getFloat(10, 0f).toDouble()
            options.u = attributes.getFloat(3, 60f).toDouble()
            options.t = attributes.getFloat(4, 0f).toDouble()
            options.f = attributes.getBoolean(29, true)
            options.h = attributes.getInt(32, 8388661)
            // Margins fall back to four density units and are truncated to whole pixels; for
            // example, density 2.5 gives 10.
            val defaultMargin = density * 4f
            options.i = intArrayOf(
              attributes.getDimension(34, defaultMargin).toInt(),
              attributes.getDimension(36, defaultMargin).toInt(),
              attributes.getDimension(35, defaultMargin).toInt(),
              attributes.getDimension(33, defaultMargin).toInt(),
            )
            options.g = attributes.getBoolean(31, true)
            // When the attribute has no drawable, one is loaded from resources instead.
            options.j =
              attributes.getDrawable(30)
                ?: c1.f_2.a(mapContext.resources, 2131099675, null)
            options.k = attributes.getBoolean(39, true)
            options.l = attributes.getInt(40, 8388691)
            options.m = intArrayOf(
              attributes.getDimension(42, defaultMargin).toInt(),
              attributes.getDimension(44, defaultMargin).toInt(),
              attributes.getDimension(43, defaultMargin).toInt(),
              attributes.getDimension(41, defaultMargin).toInt(),
            )
            options.n = attributes.getColor(28, -1)
            options.o = attributes.getBoolean(22, true)
            options.p = attributes.getInt(23, 8388691)
            options.q = intArrayOf(
              attributes.getDimension(25, 92f * density).toInt(),
              attributes.getDimension(27, defaultMargin).toInt(),
              attributes.getDimension(26, defaultMargin).toInt(),
              attributes.getDimension(24, defaultMargin).toInt(),
            )
            options.J = attributes.getBoolean(20, false)
            options.K = attributes.getBoolean(21, false)
            options.C = attributes.getBoolean(12, true)
            options.D = attributes.getInt(19, 4)
            options.E = attributes.getBoolean(13, false)
            options.F = attributes.getBoolean(15, true)
            val fontArrayResourceId = attributes.getResourceId(16, 0)
            // A zero resource id means no font array is set, so the single string at index 17, or
            // "sans-serif", is used.
            if (fontArrayResourceId != 0) {
              options.G = org.maplibre.android.utils.a_2.a(mapContext.resources.getStringArray(fontArrayResourceId))
            } else {
              options.G = org.maplibre.android.utils.a_2.a(attributes.getString(17) ?: "sans-serif")
            }
            options.M = attributes.getFloat(18, 0f)
            options.L = attributes.getInt(14, -988703)
            options.N = attributes.getBoolean(11, true)
          } finally {
            attributes.recycle()
          }

          // Settings forced regardless of the styled attributes.
          options.k = false
          options.o = true
          options.D = 0
          options.r = 1.0
          options.s = 18.0

          val mapView = org.maplibre.android.maps.H(mapContext, options)
          // Storing the view first makes later calls fail the mapView == null check.
          transport.mapView = mapView
          mapContainer.addView(mapView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
          val savedState = transport.savedState
          // getBoolean returns false for a missing key, so a bundle without that flag is ignored.
          if (savedState != null && savedState.getBoolean("maplibre_savedState")) {
            mapView.t = savedState
          }
          mapView.d.h.add(MapCameraMoveListener(transport))
          mapView.d.k.add(MapCameraChangeListener(transport))
          mapView.d.f.add(MapLoadedListener(transport))
          val mapReadyHandler = MapReadyHandler(transport, mapView)
          val eglReadyListener = mapView.h
          // If h is still null the handler is queued in e.a; otherwise it runs at once with that
          // value.
          if (eglReadyListener == null) {
            mapView.e.a.add(mapReadyHandler)
          } else {
            mapReadyHandler.a(eglReadyListener)
          }
          // The host's started and resumed flags are applied to the new view right away, and a
          // null l skips the resume call.
          if (transport.started) {
            mapView.f()
          }
          if (transport.resumed) {
            mapView.l?.onResume()
          }
        }
        mapContainer
      }
      27 -> {
        (target as TargetSelectLambda).invoke(p1 as TapTarget)
        Unit
      }
      28 -> {
        val stop = p1 as XpRbStop
        (target as CanvasDisplayText).roadStopName(stop.occurrenceId) ?: stop.name.orEmpty()
      }
      else -> {
        (target as BoundsLambda).invoke(w0.c0_2.e(p1 as w0.t_2))
        Unit
      }
    }
}
