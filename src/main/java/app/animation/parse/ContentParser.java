/*
 * Reads a single animatable float value and returns it, together with the composition, as a
 * ContentModel.
 */
package app.animation.parse;

import core.Composition;
import content.ContentModel;
import json.JsonReader;
import util.ValueFactory;
import value.AnimatableValue;

abstract class ContentParser {

    static ContentModel parse(JsonReader reader, Composition composition) {

        // The next token is checked before anything is read, and the result is passed to
        // ValueParser as the hasObject flag.
        boolean hasObject = (reader.peek() == JsonReader.JsonToken.BEGIN_OBJECT);
        AnimatableValue width =
                ValueParser.parse(reader, composition, ValueFactory.getFloatFactory(), PropertyNames.NAMES, hasObject, false);

        return new ContentModel(composition, width);
    }

}
