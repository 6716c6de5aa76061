/*
 * Turns SVG-style path strings into Android Path objects, one per input string, with one filled
 * flag that IconRenderer reads to choose fill or stroke. The constructor splits each string into
 * command segments at letters and runs each segment's numbers through a small tokenizer. The
 * androidx PathParser builds a PathDataNode for each segment, and nodesToPath joins the node list
 * into one Path.
 */
package app.poster;

import android.graphics.Path;
import androidx.core.graphics.PathParser.PathDataNode;

import java.util.ArrayList;
import java.util.List;

public final class PathParser {
    public final boolean filled;
    public final ArrayList paths;

    public PathParser(List pathData, boolean filled) {
        this.filled = filled;
        // Capacity is pathData's size when it is a Collection, otherwise 10. Paths keep the order
        // of pathData.
        ArrayList paths = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(pathData, 10));

        for (Object svgPath : (List<String>) pathData) {
            String svgPath2 = (String) svgPath;
            Path skiaPath = new Path();
            ArrayList segments = new ArrayList();
            // Each segment runs from a command letter up to the next letter. For "M2 3L4 5Z" the
            // loop yields "M2 3" and "L4 5", and the final "Z" is added after the loop.
            int start = 0;

            for (int end = 1; end < svgPath2.length(); end++) {
                // Advance to the next command letter; 'e'/'E' belong to number exponents
                while (end < svgPath2.length()) {
                    char c = svgPath2.charAt(end);
                    // Each product is at most zero exactly when c lies in 'A'..'Z' or 'a'..'z'.
                    if (((c - 90) * (c - 65) <= 0 || (c - 122) * (c - 97) <= 0) && c != 'e' && c != 'E') {
                        break;
                    }
                    end++;
                }
                // trim drops separators that come before the next letter. A segment that is only
                // whitespace is skipped.
                String subPath = svgPath2.substring(start, end).trim();
                if (!subPath.isEmpty()) {
                    float[] values;
                    // Close commands take no numbers, so the tokenizer is skipped for them.
                    if (subPath.charAt(0) == 'z' || subPath.charAt(0) == 'Z') {
                        values = new float[0];
                    } else {
                        try {
                            int count = 0;
                            // Numbers start right after the command letter. A buffer the length of
                            // the segment cannot overflow, because each number takes at least one
                            // character.
                            int numberStart = 1;
                            float[] buffer = new float[subPath.length()];
                            int length = subPath.length();

                            while (numberStart < length) {
                                boolean afterExponent = false;
                                boolean seenDot = false;
                                boolean endOfNumber = false;
                                // Set when the separator character already begins the next number
                                boolean nextStartsHere = false;
                                int j = numberStart;

                                // A space or comma ends the number and is skipped. A second '.',
                                // or a '-' that is neither at the number's start nor after an
                                // exponent letter, ends the number and also begins the next one.
                                // "L4-5.5.5" yields 4, -5.5 and .5, while "1e-3" stays whole.
                                while (j < subPath.length()) {
                                    char c2 = subPath.charAt(j);
                                    if (c2 == ' ') {
                                        afterExponent = false;
                                        endOfNumber = true;
                                    } else if (c2 != 'E' && c2 != 'e') {
                                        switch (c2) {
                                            case '.':
                                                if (!seenDot) {
                                                    seenDot = true;
                                                } else {
                                                    endOfNumber = true;
                                                    nextStartsHere = true;
                                                }
                                                afterExponent = false;
                                                break;
                                            case '-':
                                                if (j != numberStart && !afterExponent) {
                                                    endOfNumber = true;
                                                    nextStartsHere = true;
                                                }
                                                afterExponent = false;
                                                break;
                                            case ',':
                                                endOfNumber = true;
                                                afterExponent = false;
                                                break;
                                            default:
                                                afterExponent = false;
                                                break;
                                        }
                                    } else {
                                        afterExponent = true;
                                    }

                                    if (endOfNumber) {
                                        break;
                                    }

                                    j++;
                                }

                                // Adjacent separators leave numberStart equal to j, so they add no
                                // empty value.
                                if (numberStart < j) {
                                    buffer[count] = Float.parseFloat(subPath.substring(numberStart, j));
                                    count++;
                                }

                                if (nextStartsHere) {
                                    numberStart = j;
                                } else {
                                    numberStart = j + 1;
                                }
                            }

                            if (count < 0) {
                                throw new IllegalArgumentException();
                            }

                            int available = buffer.length;
                            if (available < 0) {
                                throw new ArrayIndexOutOfBoundsException();
                            }

                            int copied = Math.min(count, available);
                            values = new float[count];
                            System.arraycopy(buffer, 0, values, 0, copied);
                        } catch (NumberFormatException e) {
                            // A malformed number, such as the lone "." in "L4 ..", is rethrown as
                            // a RuntimeException that carries the segment text.
                            throw new RuntimeException("error in parsing \"" + subPath + "\"", e);
                        }
                    }

                    char type = subPath.charAt(0);
                    // PathDataNode's constructor is package-private: the library parses the same
                    // segment into the same node.
                    PathDataNode segment = androidx.core.graphics.PathParser.createNodesFromPathData(subPath)[0];
                    segments.add(segment);
                }

                // The for loop's end++ then steps past the letter at start, so the next scan
                // begins inside the new segment.
                start = end;
            }

            // The for loop never reaches a one-letter final command, because end would start at
            // the string's length, so its node is added here. An empty string adds no segments.
            if (start == svgPath2.length() - 1) {
                char type = svgPath2.charAt(start);
                float[] noValues = new float[0];
                PathDataNode segment = androidx.core.graphics.PathParser.createNodesFromPathData(String.valueOf(type))[0];
                segments.add(segment);
            }

            PathDataNode[] parsedSegments = (PathDataNode[]) segments.toArray(new PathDataNode[0]);

            try {
                // Failures while building the Path are reported with the whole source string, not
                // with one segment.
                PathDataNode.nodesToPath(parsedSegments, skiaPath);
            } catch (RuntimeException e) {
                throw new RuntimeException("Error in parsing " + svgPath2, e);
            }

            paths.add(skiaPath);
        }
        this.paths = paths;
    }
}
