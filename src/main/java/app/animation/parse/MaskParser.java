/*
 * Reads one JSON mask object into a Mask made of a mode letter, a shape path, opacity keyframes
 * and an inverted flag. Keys are handled in whatever order they arrive. The value of any other key
 * is skipped, so the whole object is consumed from its opening to its closing brace.
 */
package app.animation.parse;

import core.Composition;
import app.animation.FloatKeyframes;
import app.animation.ShapeData;
import model.Mask;
import json.JsonReader;
import util.Logger2;

abstract class MaskParser {

    static Mask parse(JsonReader reader, Composition composition) {

        reader.beginObject();
        ShapeData maskPath = null;
        FloatKeyframes opacity = null;
        boolean inverted = false;

        // Stays null if the object has no mode key. Likewise, path and opacity stay null and
        // inverted stays false when their keys are absent.
        Mask.MaskMode maskMode = null;

        while (reader.hasNext()) {

            String name = reader.nextName();
            switch (name) {

                case "mode":
                    String mode = reader.nextString();
                    switch (mode) {
                        case "a":
                            maskMode = Mask.MaskMode.MASK_MODE_ADD;
                            break;
                        case "s":
                            maskMode = Mask.MaskMode.MASK_MODE_SUBTRACT;
                            break;
                        case "n":
                            maskMode = Mask.MaskMode.MASK_MODE_NONE;
                            break;
                        // Intersect is kept as its own mode, and the composition also records a
                        // warning about it.
                        case "i":
                            composition.addWarning("Animation contains intersect masks. They are not supported but will be treated like add masks.");
                            maskMode = Mask.MaskMode.MASK_MODE_INTERSECT;
                            break;
                        // Any other letter, for example "x", is logged and falls back to add, so
                        // the mode is never null once the key is present.
                        default:
                            Logger2.warning("Unknown mask mode " + mode + ". Defaulting to Add.");
                            maskMode = Mask.MaskMode.MASK_MODE_ADD;
                    }
                    break;

                case "pt":
                    maskPath = KeyframeParsers.parseShape(reader, composition);
                    break;

                case "o":
                    opacity = KeyframeParsers.parseFloat(reader, composition);
                    break;

                case "inv":
                    inverted = reader.nextBoolean();
                    break;

                default:
                    reader.skipValue();
                    break;
            }

        } //--while

        reader.endObject();

        return new Mask(maskMode, maskPath, opacity, inverted);
    }

}
