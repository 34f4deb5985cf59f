package app.animation.parse;

import model.MaskProperties;
import json.JsonReader;

/**
 * Fills a MaskProperties from the name, integer mode and hidden-flag keys. It neither opens nor
 * closes an object, so the caller must already be positioned inside one.
 */
abstract class MaskPropertiesParser {

    // keys: name, mode, hidden
    private static final JsonReader.Options NAMES =
            JsonReader.Options.of("nm", "mm", "hd");

    static MaskProperties parse(JsonReader reader) {

        String name = null;
        MaskProperties.MaskPropertiesMode mode = null;
        // Stays false, and name and mode stay null, when their keys are absent.
        boolean hidden = false;

        while (reader.hasNext()) {

            switch (reader.selectName(NAMES)) {

                case 0:
                    name = reader.nextString();
                    break;

                case 1:
                    mode = MaskProperties.MaskPropertiesMode.forName(reader.nextInt());
                    break;

                case 2:
                    hidden = reader.nextBoolean();
                    break;

                // An unlisted key is skipped name first and then value, so the loop stays aligned
                // on the next name.
                default:
                    reader.skipName();
                    reader.skipValue();
                    break;
            }

        } //--while

        return new MaskProperties(name, mode, hidden);
    }

}
