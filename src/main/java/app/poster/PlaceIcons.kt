/*
 * Supplies a map of 22 named icons, each a PathParser built from SVG path-data strings plus a
 * Boolean flag. Most icons are split into several open or closed strokes and passed false, while
 * location_on and favorite are single outlines passed true. Coordinates stay between 2 and 22 on
 * each axis. The map is rebuilt on every invoke, and the companion holds one shared provider.
 */
package app.poster

class PlaceIcons : Function0<Map<String, PathParser>> {

    /**
     * Every call constructs new PathParser objects and a new map, and nothing is cached between
     * calls.
     */
    override fun invoke(): Map<String, PathParser> {
        // A single path string drawn filled (true), unlike the multi-path
        // entries. It holds two subpaths: the outer outline and a 2.5-radius circle centred
        // at (12, 9).
        val location = Pair(
            "location_on",
            PathParser(
                listOf("M12 2 A 7 7 0 0 0 5 9 C 5 14 12 22 12 22 C 12 22 19 14 19 9 A 7 7 0 0 0 12 2 Z M 12 11.5 A 2.5 2.5 0 1 1 12 6.5 A 2.5 2.5 0 0 1 12 11.5 Z"),
                true
            )
        )
        // A diamond with corners at (12,3), (21,12), (12,21) and (3,12), with an arrow inside
        // whose tip sits at (18,12).
        val directions = Pair(
            "directions",
            PathParser(
                listOf(
                    "M3 12 L 12 3 L 21 12 L 12 21 Z",
                    "M9 13 V 11 H 14 V 8 L 18 12 L 14 16 V 13 Z"
                ),
                false
            )
        )
        // The arc entries draw dots. Each arc ends 0.01 below its start because SVG skips an arc
        // whose endpoints are identical, and large-arc flag 1 makes it sweep almost a full circle
        // of radius 0.6.
        val bus = Pair(
            "directions_bus",
            PathParser(
                listOf(
                    "M5 4 H 19 V 16 H 5 Z",
                    "M5 10 H 19",
                    "M7 19 V 16",
                    "M17 19 V 16",
                    "M8 13 A 0.6 0.6 0 1 1 8 13.01",
                    "M16 13 A 0.6 0.6 0 1 1 16 13.01"
                ),
                false
            )
        )
        // Two radius-9 arcs, from (12,21) to (12,3) and back, close a full circle centred at
        // (12,12); the second path is the hands starting at that centre.
        val schedule = Pair(
            "schedule",
            PathParser(
                listOf(
                    "M12 21 A 9 9 0 1 1 12 3 A 9 9 0 0 1 12 21",
                    "M12 7 V 12 L 15.5 14"
                ),
                false
            )
        )
        // Same pin shape as location_on but as separate strokes, with an inner circle of radius 3
        // centred at (12,9).
        val place = Pair(
            "place",
            PathParser(
                listOf(
                    "M12 22 C 12 22 5 14 5 9 A 7 7 0 1 1 19 9 C 19 14 12 22 12 22 Z",
                    "M12 12 A 3 3 0 1 1 12 6 A 3 3 0 0 1 12 12"
                ),
                false
            )
        )
        // The handle arc runs from (19,8) to (19,12); the chord of 4 equals the diameter, so it is
        // a semicircle centred at (19,10).
        val cafe = Pair(
            "local_cafe",
            PathParser(
                listOf(
                    "M4 6 H 16 V 13 A 4 4 0 0 1 12 17 H 8 A 4 4 0 0 1 4 13 Z",
                    "M16 8 H 19 A 2 2 0 1 1 19 12 H 16",
                    "M3 21 H 17"
                ),
                false
            )
        )
        // The stem ends at (13,19), where both base strokes start, one to each side.
        val bar = Pair(
            "local_bar",
            PathParser(
                listOf(
                    "M5 4 H 19 L 13 12 V 19",
                    "M13 19 H 9",
                    "M13 19 H 17",
                    "M7 8 H 17"
                ),
                false
            )
        )
        // The fork outline dips in a radius-2 semicircle between (5,7) and (9,7).
        val restaurant = Pair(
            "restaurant",
            PathParser(
                listOf(
                    "M7 3 V 11",
                    "M5 3 V 7 A 2 2 0 0 0 9 7 V 3",
                    "M7 11 V 21",
                    "M16 3 C 14 3 13 5 13 9 C 13 11 14 12 15 12 V 21"
                ),
                false
            )
        )
        // A large arc followed by a small arc with the same radius and sweep closes one radius-2
        // circle through (7,9) and (7,11).
        val hotel = Pair(
            "hotel",
            PathParser(
                listOf(
                    "M3 18 V 9",
                    "M3 18 H 21 V 13 A 2 2 0 0 0 19 11 H 10 V 18",
                    "M7 11 A 2 2 0 1 1 7 9 A 2 2 0 0 1 7 11",
                    "M3 21 H 21"
                ),
                false
            )
        )
        // Roof from (3,9) up to (12,4) and down to (21,9), two outer walls, a base line and inner
        // columns at x 9 and 15.
        val museum = Pair(
            "museum",
            PathParser(
                listOf(
                    "M3 9 L 12 4 L 21 9",
                    "M5 9 V 19",
                    "M19 9 V 19",
                    "M3 21 H 21",
                    "M9 11 V 18",
                    "M15 11 V 18"
                ),
                false
            )
        )
        // Four of the nine strokes are base posts at x 9, 11, 13 and 15, running from y 17 to 21.
        val temple = Pair(
            "temple_buddhist",
            PathParser(
                listOf(
                    "M12 3 L 6 6 H 18 Z",
                    "M6 6 V 9 L 4 11 H 20 L 18 9 V 6",
                    "M6 11 V 17",
                    "M18 11 V 17",
                    "M3 21 H 21",
                    "M9 17 V 21",
                    "M15 17 V 21",
                    "M11 17 V 21",
                    "M13 17 V 21"
                ),
                false
            )
        )
        // One closed tree outline that steps in at y 13, plus a trunk from y 19 to 22.
        val park = Pair(
            "park",
            PathParser(
                listOf(
                    "M12 3 L 5 13 H 9 L 5 19 H 19 L 15 13 H 19 Z",
                    "M11 19 V 22 H 13 V 19"
                ),
                false
            )
        )
        // The second tree repeats the first shifted 10 units right, so (7,3) becomes (17,3) and
        // (2,17) becomes (12,17).
        val forest = Pair(
            "forest",
            PathParser(
                listOf(
                    "M7 3 L 3 11 H 5 L 2 17 H 12 L 9 11 H 11 Z",
                    "M7 17 V 21",
                    "M17 3 L 13 11 H 15 L 12 17 H 22 L 19 11 H 21 Z",
                    "M17 17 V 21"
                ),
                false
            )
        )
        // The canopy arc of radius 7 spans (5,11) to (19,11), a semicircle centred at (12,11).
        val beach = Pair(
            "beach_access",
            PathParser(
                listOf(
                    "M3 21 H 21",
                    "M5 11 A 7 7 0 0 1 19 11",
                    "M12 4 V 21",
                    "M5 11 L 12 8 L 19 11"
                ),
                false
            )
        )
        // The sun dot uses the bus's 0.01-offset arc, with radius 1.5 at (6,8).
        val landscape = Pair(
            "landscape",
            PathParser(
                listOf(
                    "M3 19 L 9 11 L 13 15 L 15 13 L 21 19 Z",
                    "M6 8 A 1.5 1.5 0 1 1 6 8.01"
                ),
                false
            )
        )
        // The handle is a radius-3 semicircle from (9,6) to (15,6), centred at (12,6).
        val shopping = Pair(
            "shopping_bag",
            PathParser(
                listOf(
                    "M5 8 H 19 L 18 21 H 6 Z",
                    "M9 8 V 6 A 3 3 0 1 1 15 6 V 8"
                ),
                false
            )
        )
        // The head is a radius-2 circle centred at (14,6), closed by two arcs as in place.
        val walk = Pair(
            "directions_walk",
            PathParser(
                listOf(
                    "M14 4 A 2 2 0 1 1 14 8 A 2 2 0 0 1 14 4",
                    "M9.5 21 L 8 17 L 5 16",
                    "M13 21 L 14.5 16 L 17 14",
                    "M6.5 12 L 8 8 L 12 7 L 14 10"
                ),
                false
            )
        )
        // The last two strokes splay outward below y 19.
        val transit = Pair(
            "directions_transit",
            PathParser(
                listOf(
                    "M4 3 H 20 V 19 H 4 Z",
                    "M4 11 H 20",
                    "M12 3 V 11",
                    "M8 19 L 6 22",
                    "M18 22 L 16 19"
                ),
                false
            )
        )
        // Wheel dots of radius 1.3 at (7,17) and (17,17) use the bus's 0.01-offset arc.
        val car = Pair(
            "directions_car",
            PathParser(
                listOf(
                    "M4 14 V 11 L 6 7 H 18 L 20 11 V 14",
                    "M3 14 H 21 V 17 H 17 V 16 H 7 V 17 H 3 Z",
                    "M7 17 A 1.3 1.3 0 1 1 7 17.01",
                    "M17 17 A 1.3 1.3 0 1 1 17 17.01"
                ),
                false
            )
        )
        // Page with radius-1 bottom corners, tabs at x 8 and 16, and a header line at y 10.
        val event = Pair(
            "event",
            PathParser(
                listOf(
                    "M5 6 H 19 V 19 A 1 1 0 0 1 18 20 H 6 A 1 1 0 0 1 5 19 Z",
                    "M8 4 V 7",
                    "M16 4 V 7",
                    "M5 10 H 19"
                ),
                false
            )
        )
        // Like location_on, one path string drawn filled (true). It is closed at (12,
        // 21), where it started.
        val favorite = Pair(
            "favorite",
            PathParser(
                listOf("M12 21 C 8 17.4 4 14.1 4 9.5 C 4 6.8 6.1 5 8.6 5 C 10 5 11.2 5.7 12 6.8 C 12.8 5.7 14 5 15.4 5 C 17.9 5 20 6.8 20 9.5 C 20 14.1 16 17.4 12 21 Z"),
                true
            )
        )
        // Command letters run straight into numbers ("H18", "A4"), which SVG path grammar accepts.
        // Not filled here, unlike the other single-string entries.
        val cloud = Pair(
            "cloud",
            PathParser(
                listOf("M7 18 H18 A4 4 0 0 0 18 10 A6 6 0 0 0 6.5 8.5 A4.5 4.5 0 0 0 7 18 Z"),
                false
            )
        )
        // mapOf keeps insertion order, so iteration follows this list. A repeated key would keep
        // only its last pair, but all 22 names differ.
        return mapOf(
            location, directions, bus, schedule, place,
            cafe, bar, restaurant, hotel, museum,
            temple, park, forest, beach, landscape,
            shopping, walk, transit, car, event,
            favorite, cloud
        )
    }

    companion object {
        /**
         * Because invoke rebuilds the map, sharing this provider does not share PathParser objects
         * between calls.
         */
        val instance: PlaceIcons = PlaceIcons()
    }
}
