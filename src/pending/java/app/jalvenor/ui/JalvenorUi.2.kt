/*
 * Holds the jalvenor screens' Compose functions along with small geometry, text-range, icon, index
 * and array helpers. RoadbooksScreen remembers one model per session key and initial path and
 * passes it to RoadbooksHost. RoadbooksHost builds and keeps a web host object, tracks loading and
 * error flags, and stacks banners, a sheet, a progress indicator or an error column over the host
 * view. ParkingSection creates a set of remembered holders once and hands that same set to
 * requestLocation, startLocating, launchParkingAction, dismissParkingOverlays and its dialogs, so
 * all of them read and write one shared group of flags. Vector icons are built on first use and
 * then cached in static fields, and each composable ends by giving its restart scope a lambda
 * holding its own arguments.
 */
package app.jalvenor.ui

import A.A_2
import A.L0_2
import A.Q0_2
import A.Y_2
import A.i0_2
import C.x_2
import F0.s_2
import H0.M_2
import H0.N_2
import H0.O_2
import H0.g_2
import I3.B_2
import I3.D_2
import I3.F
import I3.h0_2
import J.C4
import J.E_2
import J.G4
import J.I1_2
import J.K0_2
import J.K_2
import J.M3_2
import J.Q3_2
import J.X2_2
import J.X3_2
import J.d1_2
import J.k5
import J.r5
import J.t5
import L3.J_2
import N.V_2
import N.W0_2
import N.X0_2
import N.b0_2
import N.p_2
import N.r0_2
import N0.z_2
import P2.E0_2
import P2.N0_2
import P2.O0_2
import P2.i1_2
import P2.o_2
import P2.y0_2
import R2.E2_2
import R2.F5
import R2.I2_2
import R2.P3_2
import R2.R2_2
import R2.V1_2
import R2.W4
import R2.X4
import R2.Z1_2
import R2.Z2_2
import R2.Z4
import R2.a5
import R2.b3_2
import R2.c3
import R2.d3
import R2.f3
import R2.f5
import R2.g3_2
import R2.h3_2
import R2.j1_2
import R2.j3_2
import R2.m5
import R2.o1_2
import R2.r1
import T2.f0_2
import U2.I_2
import V2.e0_2
import W.i_2
import W.k_2
import W.m_2
import X2.a0_2
import Z.q_2
import Z3.l_2
import app.canvas.P_2
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.content.res.Resources
import android.view.KeyEvent
import android.webkit.WebView
import androidx.compose.foundation.layout.FillElement
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.LocalNetworkSnapshots
import com.ixtanor.core.shared.MemberRole
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.NetworkSnapshot
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpParkingPoint
import com.ixtanor.core.shared.XpParkingState
import com.ixtanor.core.shared.XpRbStop
import com.ixtanor.core.shared.XpJalvenorTripLink
import g0.Z_2
import g0.h_2
import g0.y_2
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.util.Arrays
import kotlin.jvm.internal.w_2
import m0.G
import m0.f_2
import m0.j_2
import m0.n_2
import m0.r_2
import m0.t_2
import m0.u_2
import m0.v_2
import org.maplibre.geojson.Geometry
import org.maplibre.geojson.GeometryCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.MultiLineString
import org.maplibre.geojson.MultiPoint
import org.maplibre.geojson.MultiPolygon
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon
import t.n0_2
import w0.c0_2
import y0.g0_2
import z0.Q_2
import z0.m0_2

@JvmField
var sharedGraphicsHolder: h_2? = null

@JvmField
var sharedGraphicsState: g0.d_2? = null

@JvmField
var sharedDrawCache: i0.b_2? = null

@JvmField
var iconCache1: f_2? = null

/**
 * Set by the first call to addCircleIcon and returned unchanged by every later call.
 */
@JvmField
var addCircleCache: f_2? = null

@JvmField
var iconCache2: f_2? = null

@JvmField
var iconCache3: f_2? = null

@JvmField
var iconCache4: f_2? = null

@JvmField
var iconCache5: f_2? = null

@JvmField
var iconCache6: f_2? = null

@JvmField
var iconCache7: f_2? = null

/**
 * Set by the first CategoryIcon call with key "restaurant" or "food"; both keys share this one
 * cached icon.
 */
@JvmField
var restaurantCache: f_2? = null

@JvmField
var iconCache8: f_2? = null

@JvmField
var iconCache9: f_2? = null

// Bounding box of any geometry as [minLng, minLat, maxLng, maxLat].
fun geometryBounds(geometry: Geometry): DoubleArray {
    // Each concrete geometry type is flattened into one list of points, which is passed to
    // pointListBounds. The type checks run in a fixed order and the first match wins. A single
    // Point at (3, 4) gives [3, 4, 3, 4], a box with no area.
    if (geometry is Point) {
        val points = ArrayList<Point>()
        points.add(geometry)
        return pointListBounds(points)
    }
    if (geometry is MultiPoint) {
        val points = ArrayList<Point>()
        points.addAll(geometry.coordinates())
        return pointListBounds(points)
    }
    if (geometry is LineString) {
        val points = ArrayList<Point>()
        points.addAll(geometry.coordinates())
        return pointListBounds(points)
    }
    // The points of all lines go into one list, so the box covers every line. For lines
    // (0,0)-(2,1) and (5,-3)-(6,0) the result is [0, -3, 6, 1].
    if (geometry is MultiLineString) {
        val points = ArrayList<Point>()
        var lineIndex = 0
        while (lineIndex < geometry.coordinates().size) {
            points.addAll(geometry.coordinates()[lineIndex])
            lineIndex++
        }
        return pointListBounds(points)
    }
    // Every ring is added point by point, not only the first one.
    if (geometry is Polygon) {
        val points = ArrayList<Point>()
        var ringIndex = 0
        while (ringIndex < geometry.coordinates().size) {
            var pointIndex = 0
            while (pointIndex < geometry.coordinates()[ringIndex].size) {
                points.add(geometry.coordinates()[ringIndex][pointIndex])
                pointIndex++
            }
            ringIndex++
        }
        return pointListBounds(points)
    }
    // Three nested loops walk polygon, then ring, then point, and collect every coordinate of
    // every polygon into one list.
    if (geometry is MultiPolygon) {
        val points = ArrayList<Point>()
        var polygonIndex = 0
        while (polygonIndex < geometry.coordinates().size) {
            var ringIndex = 0
            while (ringIndex < geometry.coordinates()[polygonIndex].size) {
                var pointIndex = 0
                while (pointIndex < geometry.coordinates()[polygonIndex][ringIndex].size) {
                    points.add(geometry.coordinates()[polygonIndex][ringIndex][pointIndex])
                    pointIndex++
                }
                ringIndex++
            }
            polygonIndex++
        }
        return pointListBounds(points)
    }
    // Any Geometry subtype other than those above that is also not a GeometryCollection ends here
    // with a RuntimeException naming its class.
    if (geometry !is GeometryCollection) {
        throw RuntimeException("Unknown geometry class: " + geometry.javaClass.toString())
    }
    // A collection is reduced to the corners of each child's bounding box.
    val corners = ArrayList<Point>()
    // Each child is reduced to its own box by recursion, so nested collections work as well. For
    // child boxes [1, 2, 1, 2] and [3, 1, 6, 5], the eight corners give [1, 1, 6, 5]. An empty
    // collection adds no corners and returns the infinite start values of pointListBounds.
    for (child in geometry.geometries()) {
        val childBounds = geometryBounds(child)
        corners.add(Point.fromLngLat(childBounds[0], childBounds[1]))
        corners.add(Point.fromLngLat(childBounds[2], childBounds[1]))
        corners.add(Point.fromLngLat(childBounds[2], childBounds[3]))
        corners.add(Point.fromLngLat(childBounds[0], childBounds[3]))
    }
    // The corners are wrapped in a MultiPoint and copied back out, so the collection case ends in
    // the same pointListBounds pass as the other types.
    val cornerPoints = MultiPoint.fromLngLats(corners)
    val points = ArrayList<Point>()
    points.addAll(cornerPoints.coordinates())
    return pointListBounds(points)
}

/**
 * Scans the list once, keeping running minima in slots 0 and 1 and running maxima in slots 2 and
 * 3. Each element is cast to Point, so an element of any other type throws ClassCastException. An
 * empty list returns [+Infinity, +Infinity, -Infinity, -Infinity], where the minimum is greater
 * than the maximum; a caller can spot this by comparing slot 0 with slot 2.
 */
fun pointListBounds(list: ArrayList<*>): DoubleArray {
    val bounds = doubleArrayOf(
        Double.POSITIVE_INFINITY,
        Double.POSITIVE_INFINITY,
        Double.NEGATIVE_INFINITY,
        Double.NEGATIVE_INFINITY
    )
    for (item in list) {
        val point = item as Point
        // The comparisons are strict, so equal coordinates leave a bound unchanged. The points (1,
        // 5), (4, 2) and (-2, 3) give [-2, 2, 4, 5].
        if (bounds[0] > point.longitude()) bounds[0] = point.longitude()
        if (bounds[1] > point.latitude()) bounds[1] = point.latitude()
        if (bounds[2] < point.longitude()) bounds[2] = point.longitude()
        if (bounds[3] < point.latitude()) bounds[3] = point.latitude()
    }
    return bounds
}

@Throws(
    ClassNotFoundException::class,
    IllegalAccessException::class,
    NoSuchMethodException::class,
    InvocationTargetException::class
)
/**
 * Loads the named class through the WebView class loader, with initialization not forced by the
 * lookup (the false argument). It then invokes the class's static no-argument
 * createWebViewProviderFactory method with a null receiver and casts the result. A failure in
 * lookup, access or the call itself comes out as one of the declared checked exceptions. A result
 * that is not an InvocationHandler throws ClassCastException instead.
 */
fun createWebViewProviderFactory(): InvocationHandler {
    return Class.forName(
        "org.chromium.support_lib_glue.SupportLibReflectionUtil",
        false,
        WebView.getWebViewClassLoader()
    ).getDeclaredMethod("createWebViewProviderFactory").invoke(null) as InvocationHandler
}

/**
 * The message starts with the value's string form, so a null value prints as "null".
 */
fun UnsavedStateMessage(value: Any?): String =
    "$value cannot be saved using the current SaveableStateRegistry. " +
        "The default implementation only supports types which can be stored inside the Bundle. " +
        "Please consider implementing a custom Saver for this class and pass it to rememberSaveable()."

/**
 * Builds the icon on the first call and keeps it in addCircleCache, so later calls return the same
 * instance without rebuilding the path.
 */
fun addCircleIcon(): f_2 {
    val cached = addCircleCache
    if (cached != null) {
        return cached
    }
    // The builder receives the icon name and four 24.0f sizes, and the path coordinates below stay
    // within that 24-unit range.
    val builder = m0.e_2("Filled.AddCircle", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
    val fillType = G.a
    val fill = Z_2(y_2.b)
    val path = i0_2.f(12.0f, 2.0f)
    path.g(6.48f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
    path.q(4.48f, 10.0f, 10.0f, 10.0f)
    path.q(10.0f, -4.48f, 10.0f, -10.0f)
    path.p(17.52f, 2.0f, 12.0f, 2.0f)
    path.f()
    path.n(17.0f, 13.0f)
    path.j(-4.0f)
    path.u(4.0f)
    path.j(-2.0f)
    path.u(-4.0f)
    path.l(7.0f, 13.0f)
    path.u(-2.0f)
    path.j(4.0f)
    path.l(11.0f, 7.0f)
    path.j(2.0f)
    path.u(4.0f)
    path.j(4.0f)
    path.u(2.0f)
    path.f()
    m0.e_2.a(builder, path.d, fill)
    val icon = builder.b()
    // The cache is written only after builder.b() returns. If building fails, addCircleCache stays
    // null and the next call tries again.
    addCircleCache = icon
    return icon
}

fun keyId(event: KeyEvent): Long = P_2.h(event.keyCode)

/**
 * Returns the part of the value's text from N_2.e(selection) to N_2.d(selection). When both give
 * the same offset, as for a bare cursor, the result is empty.
 */
fun selectedText(value: z_2): g_2 {
    val text = value.a
    val selection = value.b
    return text.subSequence(N_2.e(selection), N_2.d(selection))
}

/**
 * The end is clamped to the text length. With 10 characters, N_2.d(selection) at 8 and maxChars 5,
 * the range is 8 to 10, so only two characters come back.
 */
fun textAfterCursor(value: z_2, maxChars: Int): g_2 {
    val text = value.a
    val selection = value.b
    return text.subSequence(N_2.d(selection), Math.min(N_2.d(selection) + maxChars, value.a.a.length))
}

/**
 * The start is clamped at zero. With N_2.e(selection) at 3 and maxChars 5, the range is 0 to 3, so
 * three characters come back instead of five.
 */
fun textBeforeCursor(value: z_2, maxChars: Int): g_2 {
    val text = value.a
    val selection = value.b
    return text.subSequence(Math.max(0, N_2.e(selection) - maxChars), N_2.e(selection))
}

// Maps ACTION_DOWN to 2, ACTION_UP to 1 and everything else to 0.
fun keyEventType(event: KeyEvent): Int {
    // Any action other than 0 or 1, such as ACTION_MULTIPLE, falls through to 0.
    val action = event.action
    if (action != 0) {
        if (action != 1) {
            return 0
        }
        return 1
    }
    return 2
}

/**
 * Maps a category key to a vector icon. Several keys share one branch, such as "hotel" and
 * "lodging", and therefore share one cached instance. Keys are matched exactly and
 * case-sensitively, so "Hotel" gets the default icon.
 */
fun CategoryIcon(categoryKey: String?): f_2 {
    if (categoryKey != null) {
        // The "star" and "transport" branches return whatever g4.b_2.W() and l_2.T() give, with no
        // caching here. Any key not listed gets B3.a_2.N(), the same result as a null key.
        when (categoryKey) {
            "star" -> return g4.b_2.W()
            "directions_bus", "transport" -> return l_2.T()
            "local_cafe" -> {
                // Each built branch first checks its own static holder and builds only when that
                // holder is null. The holders live in several different objects, so clearing one
                // leaves the others cached.
                val cached = Z3.d_2.f
                if (cached != null) {
                    return cached
                }
                val builder = m0.e_2("Filled.LocalCafe", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fillType = G.a
                val fill = Z_2(y_2.b)
                val path = H1.c_2(5)
                path.n(20.0f, 3.0f)
                path.l(4.0f, 3.0f)
                path.u(10.0f)
                path.h(0.0f, 2.21f, 1.79f, 4.0f, 4.0f, 4.0f)
                path.j(6.0f)
                path.h(2.21f, 0.0f, 4.0f, -1.79f, 4.0f, -4.0f)
                path.u(-3.0f)
                path.j(2.0f)
                path.h(1.11f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                path.l(22.0f, 5.0f)
                path.h(0.0f, -1.11f, -0.89f, -2.0f, -2.0f, -2.0f)
                path.f()
                path.n(20.0f, 8.0f)
                path.j(-2.0f)
                path.l(18.0f, 5.0f)
                path.j(2.0f)
                path.u(3.0f)
                path.f()
                path.n(4.0f, 19.0f)
                path.j(16.0f)
                path.u(2.0f)
                path.l(4.0f, 21.0f)
                path.f()
                m0.e_2.a(builder, path.d, fill)
                val icon = builder.b()
                // Stored only after builder.b() succeeds, so later "local_cafe" calls skip all the
                // path work.
                Z3.d_2.f = icon
                return icon
            }
            "local_taxi" -> {
                val cached = l_2.g
                if (cached != null) {
                    return cached
                }
                val builder = m0.e_2("Filled.LocalTaxi", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fillType = G.a
                val fill = Z_2(y_2.b)
                val path = i0_2.f(18.92f, 6.01f)
                path.g(18.72f, 5.42f, 18.16f, 5.0f, 17.5f, 5.0f)
                path.l(15.0f, 5.0f)
                path.l(15.0f, 3.0f)
                path.l(9.0f, 3.0f)
                path.u(2.0f)
                path.l(6.5f, 5.0f)
                path.h(-0.66f, 0.0f, -1.21f, 0.42f, -1.42f, 1.01f)
                path.l(3.0f, 12.0f)
                path.u(8.0f)
                path.h(0.0f, 0.55f, 0.45f, 1.0f, 1.0f, 1.0f)
                path.j(1.0f)
                path.h(0.55f, 0.0f, 1.0f, -0.45f, 1.0f, -1.0f)
                path.u(-1.0f)
                path.j(12.0f)
                path.u(1.0f)
                path.h(0.0f, 0.55f, 0.45f, 1.0f, 1.0f, 1.0f)
                path.j(1.0f)
                path.h(0.55f, 0.0f, 1.0f, -0.45f, 1.0f, -1.0f)
                path.u(-8.0f)
                path.m(-2.08f, -5.99f)
                path.f()
                path.n(6.5f, 16.0f)
                path.h(-0.83f, 0.0f, -1.5f, -0.67f, -1.5f, -1.5f)
                path.p(5.67f, 13.0f, 6.5f, 13.0f)
                path.q(1.5f, 0.67f, 1.5f, 1.5f)
                path.p(7.33f, 16.0f, 6.5f, 16.0f)
                path.f()
                path.n(17.5f, 16.0f)
                path.h(-0.83f, 0.0f, -1.5f, -0.67f, -1.5f, -1.5f)
                path.q(0.67f, -1.5f, 1.5f, -1.5f)
                path.q(1.5f, 0.67f, 1.5f, 1.5f)
                path.q(-0.67f, 1.5f, -1.5f, 1.5f)
                path.f()
                path.n(5.0f, 11.0f)
                path.m(1.5f, -4.5f)
                path.j(11.0f)
                path.l(19.0f, 11.0f)
                path.l(5.0f, 11.0f)
                path.f()
                m0.e_2.a(builder, path.d, fill)
                val icon = builder.b()
                l_2.g = icon
                return icon
            }
            "attraction", "attractions" -> {
                val cached = a.a_2.b
                if (cached != null) {
                    return cached
                }
                val builder = m0.e_2("Filled.Attractions", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fillType = G.a
                val fill = Z_2(y_2.b)
                val path = i0_2.f(10.43f, 18.75f)
                path.g(10.8f, 18.29f, 11.37f, 18.0f, 12.0f, 18.0f)
                path.h(0.63f, 0.0f, 1.19f, 0.29f, 1.56f, 0.75f)
                path.h(0.39f, -0.09f, 0.76f, -0.21f, 1.12f, -0.36f)
                path.m(-1.42f, -3.18f)
                path.h(-0.39f, 0.15f, -0.82f, 0.23f, -1.26f, 0.23f)
                path.h(-0.46f, 0.0f, -0.9f, -0.09f, -1.3f, -0.25f)
                path.m(-1.43f, 3.19f)
                path.g(9.65f, 18.54f, 10.03f, 18.67f, 10.43f, 18.75f)
                path.f()
                path.n(5.15f, 10.0f)
                path.h(-0.16f, 0.59f, -0.25f, 1.21f, -0.25f, 1.85f)
                path.h(0.0f, 0.75f, 0.12f, 1.47f, 0.33f, 2.15f)
                path.h(0.63f, 0.05f, 1.22f, 0.4f, 1.56f, 0.99f)
                path.h(0.33f, 0.57f, 0.35f, 1.23f, 0.11f, 1.79f)
                path.h(0.27f, 0.27f, 0.56f, 0.53f, 0.87f, 0.76f)
                path.m(1.52f, -3.39f)
                path.u(0.0f)
                path.h(-0.47f, -0.58f, -0.75f, -1.32f, -0.75f, -2.13f)
                path.h(0.0f, -1.89f, 1.55f, -3.41f, 3.46f, -3.41f)
                path.h(1.91f, 0.0f, 3.46f, 1.53f, 3.46f, 3.41f)
                path.h(0.0f, 0.82f, -0.29f, 1.57f, -0.78f, 2.16f)
                path.m(1.5f, 3.35f)
                path.h(0.32f, -0.24f, 0.62f, -0.5f, 0.9f, -0.79f)
                path.h(-0.22f, -0.55f, -0.2f, -1.2f, 0.12f, -1.75f)
                path.h(0.33f, -0.57f, 0.9f, -0.92f, 1.52f, -0.99f)
                path.h(0.22f, -0.68f, 0.34f, -1.41f, 0.34f, -2.16f)
                path.h(0.0f, -0.64f, -0.09f, -1.27f, -0.25f, -1.86f)
                path.h(-0.64f, -0.04f, -1.26f, -0.39f, -1.6f, -1.0f)
                path.h(-0.36f, -0.62f, -0.35f, -1.36f, -0.03f, -1.95f)
                path.h(-0.91f, -0.98f, -2.1f, -1.71f, -3.44f, -2.05f)
                path.g(13.39f, 5.6f, 12.74f, 6.0f, 12.0f, 6.0f)
                path.h(-0.74f, 0.0f, -1.39f, -0.41f, -1.74f, -1.01f)
                path.g(8.92f, 5.33f, 7.73f, 6.04f, 6.82f, 7.02f)
                path.g(7.15f, 7.62f, 7.17f, 8.37f, 6.8f, 9.0f)
                path.g(6.45f, 9.62f, 5.81f, 9.97f, 5.15f, 10.0f)
                path.f()
                path.n(3.85f, 9.58f)
                path.g(3.07f, 8.98f, 2.83f, 7.88f, 3.34f, 7.0f)
                path.h(0.51f, -0.88f, 1.58f, -1.23f, 2.49f, -0.85f)
                path.h(1.11f, -1.17f, 2.56f, -2.03f, 4.18f, -2.42f)
                path.g(10.15f, 2.75f, 10.99f, 2.0f, 12.0f, 2.0f)
                path.h(1.01f, 0.0f, 1.85f, 0.75f, 1.98f, 1.73f)
                path.h(1.63f, 0.39f, 3.07f, 1.24f, 4.18f, 2.42f)
                path.h(0.91f, -0.38f, 1.99f, -0.03f, 2.49f, 0.85f)
                path.h(0.51f, 0.88f, 0.27f, 1.98f, -0.51f, 2.58f)
                path.h(0.23f, 0.77f, 0.35f, 1.58f, 0.35f, 2.42f)
                path.q(-0.12f, 1.65f, -0.35f, 2.42f)
                path.h(0.78f, 0.6f, 1.02f, 1.7f, 0.51f, 2.58f)
                path.h(-0.51f, 0.88f, -1.58f, 1.23f, -2.49f, 0.85f)
                path.h(-0.4f, 0.43f, -0.85f, 0.81f, -1.34f, 1.15f)
                path.m(1.34f, 3.0f)
                path.i(16.3f)
                path.m(-0.97f, -2.17f)
                path.h(-0.43f, 0.18f, -0.88f, 0.33f, -1.34f, 0.44f)
                path.g(13.85f, 21.25f, 13.01f, 22.0f, 12.0f, 22.0f)
                path.h(-1.01f, 0.0f, -1.85f, -0.75f, -1.98f, -1.73f)
                path.g(9.54f, 20.15f, 9.08f, 20.0f, 8.64f, 19.81f)
                path.l(7.66f, 22.0f)
                path.i(5.78f)
                path.m(1.36f, -3.03f)
                path.h(-0.47f, -0.33f, -0.91f, -0.71f, -1.3f, -1.12f)
                path.g(4.92f, 18.23f, 3.85f, 17.88f, 3.34f, 17.0f)
                path.h(-0.51f, -0.88f, -0.27f, -1.98f, 0.51f, -2.58f)
                path.g(3.62f, 13.65f, 3.5f, 12.84f, 3.5f, 12.0f)
                path.p(3.62f, 10.35f, 3.85f, 9.58f)
                path.f()
                m0.e_2.a(builder, path.d, fill)
                val icon = builder.b()
                a.a_2.b = icon
                return icon
            }
            "hotel", "lodging" -> {
                val cached = h4.b_2.f
                if (cached != null) {
                    return cached
                }
                val builder = m0.e_2("Filled.Hotel", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fillType = G.a
                val fill = Z_2(y_2.b)
                val path = i0_2.f(7.0f, 13.0f)
                path.h(1.66f, 0.0f, 3.0f, -1.34f, 3.0f, -3.0f)
                path.p(8.66f, 7.0f, 7.0f, 7.0f)
                path.q(-3.0f, 1.34f, -3.0f, 3.0f)
                path.q(1.34f, 3.0f, 3.0f, 3.0f)
                path.f()
                path.n(19.0f, 7.0f)
                path.j(-8.0f)
                path.u(7.0f)
                path.l(3.0f, 14.0f)
                path.l(3.0f, 5.0f)
                path.l(1.0f, 5.0f)
                path.u(15.0f)
                path.j(2.0f)
                path.u(-3.0f)
                path.j(18.0f)
                path.u(3.0f)
                path.j(2.0f)
                path.u(-9.0f)
                path.h(0.0f, -2.21f, -1.79f, -4.0f, -4.0f, -4.0f)
                path.f()
                m0.e_2.a(builder, path.d, fill)
                val icon = builder.b()
                h4.b_2.f = icon
                return icon
            }
            "category", "other" -> {
                val cached = B3.a_2.h
                if (cached != null) {
                    return cached
                }
                val builder = m0.e_2("Filled.Category", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fillType = G.a
                val black = y_2.b
                val triangleFill = Z_2(black)
                // This icon is made from three separate node lists: a triangle, a round shape and
                // a square. Each list gets its own fill object and is added to the builder in
                // turn. The j_2.c node is shared by the triangle list and the square list.
                val triangle = ArrayList<Any>(32)
                triangle.add(n_2(12.0f, 2.0f))
                triangle.add(u_2(-5.5f, 9.0f))
                triangle.add(t_2(11.0f))
                val close = j_2.c
                triangle.add(close)
                m0.e_2.a(builder, triangle, triangleFill)
                val circleFill = Z_2(black)
                val circle = ArrayList<Any>(32)
                circle.add(n_2(17.5f, 17.5f))
                circle.add(v_2(-4.5f, 0.0f))
                circle.add(r_2(4.5f, 4.5f, 0.0f, true, true, 9.0f, 0.0f))
                circle.add(r_2(4.5f, 4.5f, 0.0f, true, true, -9.0f, 0.0f))
                m0.e_2.a(builder, circle, circleFill)
                val squareFill = Z_2(black)
                val square = ArrayList<Any>(32)
                square.add(n_2(3.0f, 13.5f))
                square.add(t_2(8.0f))
                square.add(m0.z_2(8.0f))
                square.add(m0.l_2(3.0f))
                square.add(close)
                m0.e_2.a(builder, square, squareFill)
                val icon = builder.b()
                B3.a_2.h = icon
                return icon
            }
            "shopping_bag", "shopping" -> {
                val cached = a.a_2.i
                if (cached != null) {
                    return cached
                }
                val builder = m0.e_2("Filled.ShoppingBag", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fillType = G.a
                val fill = Z_2(y_2.b)
                val path = H1.c_2(5)
                path.n(18.0f, 6.0f)
                path.j(-2.0f)
                path.h(0.0f, -2.21f, -1.79f, -4.0f, -4.0f, -4.0f)
                path.p(8.0f, 3.79f, 8.0f, 6.0f)
                path.i(6.0f)
                path.g(4.9f, 6.0f, 4.0f, 6.9f, 4.0f, 8.0f)
                path.u(12.0f)
                path.h(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                path.j(12.0f)
                path.h(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                path.t(8.0f)
                path.g(20.0f, 6.9f, 19.1f, 6.0f, 18.0f, 6.0f)
                path.f()
                path.n(10.0f, 10.0f)
                path.h(0.0f, 0.55f, -0.45f, 1.0f, -1.0f, 1.0f)
                path.q(-1.0f, -0.45f, -1.0f, -1.0f)
                path.t(8.0f)
                path.j(2.0f)
                path.t(10.0f)
                path.f()
                path.n(12.0f, 4.0f)
                path.h(1.1f, 0.0f, 2.0f, 0.9f, 2.0f, 2.0f)
                path.j(-4.0f)
                path.g(10.0f, 4.9f, 10.9f, 4.0f, 12.0f, 4.0f)
                path.f()
                path.n(16.0f, 10.0f)
                path.h(0.0f, 0.55f, -0.45f, 1.0f, -1.0f, 1.0f)
                path.q(-1.0f, -0.45f, -1.0f, -1.0f)
                path.t(8.0f)
                path.j(2.0f)
                path.t(10.0f)
                path.f()
                m0.e_2.a(builder, path.d, fill)
                val icon = builder.b()
                a.a_2.i = icon
                return icon
            }
            "activity", "hiking" -> {
                val cached = g4.b_2.e
                if (cached != null) {
                    return cached
                }
                val builder = m0.e_2("Filled.Hiking", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fillType = G.a
                val fill = Z_2(y_2.b)
                val path = i0_2.f(13.5f, 5.5f)
                path.h(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                path.q(-0.9f, -2.0f, -2.0f, -2.0f)
                path.q(-2.0f, 0.9f, -2.0f, 2.0f)
                path.p(12.4f, 5.5f, 13.5f, 5.5f)
                path.f()
                path.n(17.5f, 10.78f)
                path.h(-1.23f, -0.37f, -2.22f, -1.17f, -2.8f, -2.18f)
                path.m(-1.0f, -1.6f)
                path.h(-0.41f, -0.65f, -1.11f, -1.0f, -1.84f, -1.0f)
                path.h(-0.78f, 0.0f, -1.59f, 0.5f, -1.78f, 1.44f)
                path.p(7.0f, 23.0f, 7.0f, 23.0f)
                path.j(2.1f)
                path.m(1.8f, -8.0f)
                path.m(2.1f, 2.0f)
                path.u(6.0f)
                path.j(2.0f)
                path.u(-7.5f)
                path.m(-2.1f, -2.0f)
                path.m(0.6f, -3.0f)
                path.h(1.0f, 1.15f, 2.41f, 2.01f, 4.0f, 2.34f)
                path.t(23.0f)
                path.i(19.0f)
                path.t(9.0f)
                path.j(-1.5f)
                path.l(17.5f, 10.78f)
                path.f()
                path.n(7.43f, 13.13f)
                path.m(-2.12f, -0.41f)
                path.h(-0.54f, -0.11f, -0.9f, -0.63f, -0.79f, -1.17f)
                path.m(0.76f, -3.93f)
                path.h(0.21f, -1.08f, 1.26f, -1.79f, 2.34f, -1.58f)
                path.m(1.16f, 0.23f)
                path.l(7.43f, 13.13f)
                path.f()
                m0.e_2.a(builder, path.d, fill)
                val icon = builder.b()
                g4.b_2.e = icon
                return icon
            }
            "restaurant", "food" -> {
                // Unlike the other built branches, this one caches in the top-level
                // restaurantCache field.
                val cached = restaurantCache
                if (cached != null) {
                    return cached
                }
                val builder = m0.e_2("Filled.Restaurant", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fillType = G.a
                val fill = Z_2(y_2.b)
                val path = H1.c_2(5)
                path.n(11.0f, 9.0f)
                path.l(9.0f, 9.0f)
                path.l(9.0f, 2.0f)
                path.l(7.0f, 2.0f)
                path.u(7.0f)
                path.l(5.0f, 9.0f)
                path.l(5.0f, 2.0f)
                path.l(3.0f, 2.0f)
                path.u(7.0f)
                path.h(0.0f, 2.12f, 1.66f, 3.84f, 3.75f, 3.97f)
                path.l(6.75f, 22.0f)
                path.j(2.5f)
                path.u(-9.03f)
                path.g(11.34f, 12.84f, 13.0f, 11.12f, 13.0f, 9.0f)
                path.l(13.0f, 2.0f)
                path.j(-2.0f)
                path.u(7.0f)
                path.f()
                path.n(16.0f, 6.0f)
                path.u(8.0f)
                path.j(2.5f)
                path.u(8.0f)
                path.l(21.0f, 22.0f)
                path.l(21.0f, 2.0f)
                path.h(-2.76f, 0.0f, -5.0f, 2.24f, -5.0f, 4.0f)
                path.f()
                m0.e_2.a(builder, path.d, fill)
                val icon = builder.b()
                restaurantCache = icon
                return icon
            }
            else -> return B3.a_2.N()
        }
    }
    // A null key also gets B3.a_2.N().
    return B3.a_2.N()
}

/**
 * Takes five bits starting at shift, so the result is always from 0 to 31. For index 1000 and
 * shift 0 the result is 8, because 1000 is 31 * 32 + 8; with shift 5 it is 31. shr is an
 * arithmetic shift, so a negative index brings 1-bits down, but the mask still keeps the result
 * within 0 to 31.
 */
fun indexSegment(index: Int, shift: Int): Int {
    return (index shr shift) and 0x1f
}

/**
 * Same computation as indexSegment; for index 64 and shift 5 the result is 2.
 */
fun indexSegmentAt(index: Int, shift: Int): Int {
    return (index shr shift) and 0x1f
}

/**
 * Copies inputs so that later writes to the caller's array cannot change the comparison copy.
 * stateSaver is wrapped in the A_2 and F5 objects, which are combined in x_2. rememberSaveable is
 * then called with defaults 0, so that combined saver is used rather than m_2.a, and the result is
 * cast to b0_2.
 */
fun rememberSaveableState(inputs: Array<Any?>, stateSaver: x_2, init: z3.a_2, composer: p_2, changed: Int): b0_2 {
    val inputsCopy = Arrays.copyOf(inputs, inputs.size)
    val save = A_2(28, stateSaver)
    val restore = F5(6, stateSaver)
    val autoSaver = m_2.a
    return rememberSaveable(inputsCopy, x_2(13, save, restore), init, composer, 0, 0) as b0_2
}

/**
 * Keeps a value across recompositions and, through the registry, across saved state. A W.a_2
 * holder is stored on the first pass and reused after that. A second object, built by m5 when
 * anything tracked changes, is passed to N.d_2.k on every pass.
 */
fun rememberSaveable(
    inputs: Array<Any?>,
    saver: x_2?,
    init: z3.a_2,
    composer: p_2,
    changed: Int,
    defaults: Int
): Any? {
    // Bit 2 of defaults selects m_2.a over the passed saver. When that bit is clear, a null saver
    // fails the cast to x_2.
    val activeSaver = (if ((defaults and 2) != 0) m_2.a else saver) as x_2
    val compoundKey = composer.P
    // The registry key is the composer.P integer written in base 36, so 1295 becomes "zz" and -36
    // becomes "-10".
    val key = compoundKey.toString(36)
    val registry = composer.k(k_2.a) as i_2?
    var remembered = composer.L()
    val empty = N.l_2.a
    var value: Any? = null
    // The registry is read only on the first pass, when composer.L() returns the N.l_2.a marker. A
    // stored entry is turned back into a value through the saver's f function. With no registry or
    // no entry, init supplies the starting value.
    if (remembered === empty) {
        val restored: Any?
        val stored = registry?.e(key)
        if (registry != null && stored != null) {
            restored = (activeSaver.f as z3.c_2).invoke(stored)
        } else {
            restored = null
        }
        val initial = restored ?: init.invoke()
        val created = W.a_2(activeSaver, registry, key, initial, inputs)
        composer.g0(created)
        remembered = created
    }
    val holder = remembered as W.a_2
    // If inputs differ element by element from those the holder was created with, the held value
    // is ignored and init runs again. Changing any input therefore re-creates the value.
    if (Arrays.equals(inputs, holder.h)) {
        value = holder.g
    }
    // A held value of null counts as missing, so init runs again on every pass until it returns
    // something non-null.
    if (value == null) {
        value = init.invoke()
    }
    // A change in holder, registry, key, value or inputs, or a first pass, builds a fresh m5
    // object and stores it with composer.g0; otherwise the stored object is reused. The saver only
    // counts when bits 0x70 of changed, XORed with 0x30, exceed 32.
    val invalid = composer.h(holder) or
        (((changed and 0x70) xor 0x30) > 32 && composer.h(activeSaver)) or
        composer.h(registry) or
        composer.f(key) or
        composer.h(value) or
        composer.h(inputs)
    var update = composer.L()
    val result: Any?
    if (!invalid && update !== empty) {
        result = value
    } else {
        result = value
        val created = m5(holder, activeSaver, registry, key, value, inputs)
        composer.g0(created)
        update = created
    }
    // The returned value is the one chosen above, not anything read back from the update object.
    N.d_2.k(update as z3.a_2, composer)
    return result
}

/**
 * Keeps one M_2 across recompositions. A new one is built when any of the three composition-local
 * values read at the top differs from the last pass, or when composer.d(8) reports true.
 */
fun rememberTextMeasurer(composer: p_2): M_2 {
    val fontFamilyResolver = composer.k(m0_2.i) as M0.d_2
    val density = composer.k(m0_2.f) as T0.b_2
    val layoutDirection = composer.k(m0_2.l) as T0.k_2
    val invalid = composer.f(fontFamilyResolver) or composer.f(density) or composer.f(layoutDirection) or composer.d(8)
    var measurer = composer.L()
    if (invalid || measurer === N.l_2.a) {
        measurer = M_2(fontFamilyResolver, density, layoutDirection)
        composer.g0(measurer)
    }
    return measurer as M_2
}

// Walks the semantics tree and reports every visible node that can scroll vertically.
fun findScrollableNodes(node: F0.p_2, depth: Int, onFound: E0.k_2) {
    // The walk starts with a growable stack that has room for 16 entries. Children are appended at
    // index f and the next one is taken from index f - 1, so the last child added is visited
    // first.
    val pending = P.d_2(arrayOfNulls<F0.p_2>(16))
    var children = node.g(false, false)
    outer@ while (true) {
        pending.d(children, pending.f)
        while (pending.m()) {
            val child = pending.o(pending.f - 1) as F0.p_2
            // A node for which Q_2.y returns false is dropped together with all its descendants.
            // The same happens to a node carrying the s_2.i key and to a node whose bounds have no
            // area.
            if (Q_2.y(child)) {
                val hiddenKey = s_2.i
                val config = child.d
                val properties = config.d
                if (properties.containsKey(hiddenKey)) {
                    continue
                }
                val coordinator = child.c()
                // A node that passes the checks above must have a coordinator. A missing one is
                // reported through Y0.a_2.y, and the whole walk then stops with a
                // NullPointerException.
                if (coordinator == null) {
                    Y0.a_2.y("Expected semantics node to have a coordinator.")
                    throw NullPointerException()
                }
                val bounds = l_2.h0(c0_2.e(coordinator))
                // Both a < c and b < d must hold. A node whose a equals c, or whose b equals d, is
                // treated as having no area and is skipped with its whole subtree.
                if (bounds.a < bounds.c && bounds.b < bounds.d) {
                    val scrollKey = F0.j_2.e
                    // A node counts as scrollable only when it has the F0.j_2.e action and an
                    // s_2.p range whose b function currently returns more than 0.0f. A range
                    // returning exactly 0 does not count.
                    val scrollAction = config.d.get(scrollKey) as z3.e_2?
                    val verticalRange = properties.get(s_2.p) as F0.i_2?
                    if (scrollAction != null && verticalRange != null &&
                        ((verticalRange.b as z3.a_2).invoke() as Number).toFloat() > 0.0f
                    ) {
                        val nextDepth = depth + 1
                        // A match is reported with depth + 1 and then searched on its own at that
                        // depth, so scrollables nested inside scrollables get increasing depths.
                        // Starting at depth 0, an outer list reports 1 and a list inside it
                        // reports 2. The match's children are not pushed onto this stack.
                        onFound.invoke(E0.m_2(child, nextDepth, bounds, coordinator))
                        findScrollableNodes(child, nextDepth, onFound)
                        continue
                    }
                    // A node that passes the checks but does not scroll is not reported. Its
                    // children join the pending stack through the outer loop at the same depth, so
                    // plain containers are searched through without being counted.
                    children = child.g(false, false)
                    continue@outer
                }
            }
        }
        // Reached once the pending stack is empty.
        return
    }
}

/**
 * Lays out a scaffold with a top-bar slot and a body slot. While hostState.h holds true, it adds a
 * dialog built from the V2.k_2 and V2.l_2 objects. The effect keyed on hostState is registered
 * first and is replaced whenever hostState changes.
 */
fun HostScaffold(
    hostState: e0_2,
    topBarContent: O0_2,
    bodyContent: O0_2,
    onAction: z3.a_2,
    composer: p_2,
    changed: Int
) {
    composer.Y(2030095148)
    // Each lambda adds its higher value (32, 256 or 2048) when composer.h reports a change, and
    // its lower value (16, 128 or 1024) otherwise. 1170 is 2 + 16 + 128 + 1024, so the body is
    // skipped only when every slot holds its lower value and composer.B() is true.
    if (((changed or (if (composer.h(topBarContent)) 32 else 16) or (if (composer.h(bodyContent)) 256 else 128) or
            (if (composer.h(onAction)) 2048 else 1024)) and 0x16db) == 1170 && composer.B()
    ) {
        composer.Q()
    } else {
        N.d_2.g(composer, hostState, V2.g_2(hostState, null))
        X3_2.a(
            null, V.b_2.c(554419688, composer, V2.h_2(topBarContent, 1)), null, null, null, 0, 0L, 0L, null,
            V.b_2.c(1420340157, composer, N0_2(hostState, onAction, bodyContent)), composer, 805306416, 509
        )
        if (hostState.h.value as Boolean) {
            Q3_2.a(
                V2.k_2(hostState, 2), V.b_2.c(475504697, composer, V2.l_2(hostState, 0)), null,
                V.b_2.c(319524155, composer, V2.l_2(hostState, 1)), V2.p_2.i, V2.p_2.j, null, 0L, 0L, 0L, 0L, 0.0f,
                null, composer, 1772592, 16276
            )
        }
    }
    // The restart scope receives a K0_2 holding the same four arguments and changed, so the
    // function can run again with them.
    val scope = composer.t()
    if (scope != null) {
        scope.d = K0_2(hostState, topBarContent, bodyContent, onAction, changed)
    }
}

/**
 * Remembers one X2.Z_2 model and passes it to RoadbooksHost, together with the fixed handlers
 * X2.Q_2.f for page events and X2.a_2.g for bridge calls.
 */
fun RoadbooksScreen(
    session: E0_2,
    initialPath: String?,
    onClose: z3.a_2?,
    launchRequest: O2.i_2?,
    onEvent: z3.c_2?,
    composer: p_2,
    changed: Int,
    defaults: Int
) {
    composer.Y(-267318042)
    var dirty = (if (composer.f(initialPath)) 32 else 16) or changed or (if (composer.h(onClose)) 256 else 128)
    // Bit 8 of defaults marks launchRequest as defaulted. Its slot then gets 0xc00, and the
    // request becomes null below.
    val requestDefaulted = defaults and 8
    if (requestDefaulted != 0) {
        dirty = dirty or 0xc00
    } else if ((changed and 0x1c00) == 0) {
        dirty = dirty or (if (composer.f(launchRequest)) 2048 else 1024)
    }
    // Bit 0x10 of defaults marks onEvent as defaulted. Its slot then gets 0x6000, and X2.i_2.h is
    // used in its place.
    val eventDefaulted = defaults and 0x10
    val fullDirty: Int
    var eventHandler = onEvent
    if (eventDefaulted != 0) {
        fullDirty = dirty or 0x6000
    } else {
        fullDirty = dirty or (if (composer.h(onEvent)) 16384 else 8192)
    }
    val request: O2.i_2?
    if ((0xb6db and fullDirty) == 9362 && composer.B()) {
        // The skip check compares against 9362, which is 0x2492: the lower value in each of the
        // five lowest three-bit slots. The body is skipped only then, and only when composer.B()
        // is true.
        composer.Q()
        request = launchRequest
    } else {
        request = if (requestDefaulted != 0) null else launchRequest
        if (eventDefaulted != 0) {
            eventHandler = X2.i_2.h
        }
        val sessionKey = session.g()
        composer.W(1300000422)
        // The model is rebuilt when bits 0x70 equal 32, the higher value for initialPath, or when
        // session.g() differs from the last pass. Any other change keeps the existing model.
        val invalid = ((fullDirty and 0x70) == 32) or composer.f(sessionKey)
        var remembered = composer.L()
        if (invalid || remembered === N.l_2.a) {
            remembered = X2.Z_2()
            composer.g0(remembered)
        }
        val model = remembered as X2.Z_2
        composer.p(false)
        val pageEvents = X2.Q_2.f
        val bridgeCalls = X2.a_2.g
        // Shifting by six bits moves each slot up two places to match RoadbooksHost's parameter
        // order. initialPath's 0x70 becomes 0x1c00, onClose's 0x380 becomes 0xe000,
        // launchRequest's 0x1c00 becomes 0x70000, and onEvent's 0xe000 becomes 0x380000. The host
        // is then called with defaults 0, so nothing is defaulted there.
        val shifted = fullDirty shl 6
        RoadbooksHost(
            session, model, pageEvents, initialPath, onClose, request, eventHandler, bridgeCalls, composer,
            (shifted and 0x1c00) or 0xc001c8 or (0xe000 and shifted) or 0x40000 or (0x70000 and shifted) or
                (shifted and 0x380000),
            0
        )
    }
    val scope = composer.t()
    if (scope != null) {
        // The restart lambda gets the original changed and defaults values together with the
        // resolved request and handler.
        scope.d = Q2.l_2(session, initialPath, onClose, request, eventHandler, changed, defaults)
    }
}

// Packs two floats into one long: the first in the high 32 bits, the second in the low 32 bits.
fun packFloats(first: Float, second: Float): Long {
    val high = first.toRawBits().toLong()
    // The mask is needed because toLong sign-extends. -1.0f has raw bits 0xBF800000, a negative
    // Int, and without the mask its upper 32 one-bits would overwrite the high half. For 1.0f and
    // 2.0f the result is 0x3F80000040000000.
    return (second.toRawBits().toLong() and 0xffffffffL) or (high shl 32)
}

/**
 * Accepts 0 through size - 1. For a list of 3, index 3 or -1 throws IndexOutOfBoundsException, and
 * an empty list rejects every index.
 */
fun checkElementIndex(list: List<*>, index: Int) {
    val size = list.size
    if (index < 0 || index >= size) {
        throw IndexOutOfBoundsException("Index " + index + " is out of bounds. The list has " + size + " elements.")
    }
}

/**
 * Order is checked first, so (5, 3) throws IllegalArgumentException even on a long list. After
 * that, fromIndex must be at least 0 and toIndex at most size. For a list of 4, (0, 4) passes,
 * (-1, 2) and (2, 5) throw IndexOutOfBoundsException, and (2, 2) passes as an empty range.
 */
fun checkRangeIndexes(list: List<*>, fromIndex: Int, toIndex: Int) {
    val size = list.size
    if (fromIndex > toIndex) {
        throw IllegalArgumentException(
            "Indices are out of order. fromIndex (" + fromIndex + ") is greater than toIndex (" + toIndex + ")."
        )
    }
    if (fromIndex < 0) {
        throw IndexOutOfBoundsException(i0_2.m(fromIndex, "fromIndex (", ") is less than 0."))
    }
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex (" + toIndex + ") is more than than the list size (" + size + ")")
    }
}

/**
 * Returns a new array two slots longer, with key at index and value at index + 1; the input array
 * is not changed. For four entries and index 2, the result has six slots with key at 2 and value
 * at 3.
 */
fun insertEntryAtIndex(entries: Array<Any?>, index: Int, key: Any?, value: Any?): Array<Any?> {
    val result = arrayOfNulls<Any?>(entries.size + 2)
    n3.j_2.H(entries, result, 0, index, 6)
    n3.j_2.F(entries, result, index + 2, index, entries.size)
    result[index] = key
    result[index + 1] = value
    return result
}

fun removeEntryAtIndex(index: Int, entries: Array<Any?>): Array<Any?> {
    // The result is two slots shorter, so an array of length 2 gives an empty one, and an empty
    // array throws NegativeArraySizeException.
    val result = arrayOfNulls<Any?>(entries.size - 2)
    n3.j_2.H(entries, result, 0, index, 6)
    n3.j_2.F(entries, result, index, index + 2, entries.size)
    return result
}

fun removeCellAtIndex(index: Int, cells: Array<Any?>): Array<Any?> {
    // The result is one slot shorter; an empty array throws NegativeArraySizeException.
    val result = arrayOfNulls<Any?>(cells.size - 1)
    n3.j_2.H(cells, result, 0, index, 6)
    n3.j_2.F(cells, result, index, index + 1, cells.size)
    return result
}

