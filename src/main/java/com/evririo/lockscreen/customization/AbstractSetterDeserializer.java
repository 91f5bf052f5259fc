/*
 * Turns a JSON object into the concrete AbstractSetter subtype named by its "@class" member, and
 * returns null when that class can't be loaded or isn't an AbstractSetter.
 */
package com.evririo.lockscreen.customization;

import com.evririo.start.server.recommender.model.AbstractSetter;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class AbstractSetterDeserializer implements JsonDeserializer {

    public AbstractSetter parseSetter(JsonElement element, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = element.getAsJsonObject();
        // The element must be a JSON object with a string "@class" member holding a fully
        // qualified class name.
        String abstractClass = object.get("@class").getAsString();
        AbstractSetter result = null;
        try {
            // Passing false loads the class without running its static initializers, so they don't
            // run just because a name was looked up.
            Class<?> setterClass = Class.forName(abstractClass, false,
                    AbstractSetterDeserializer.class.getClassLoader());
            // A class that loads but isn't an AbstractSetter also leaves the result null.
            if (AbstractSetter.class.isAssignableFrom(setterClass)) {
                result = context.deserialize(object, setterClass);
            }
        } catch (ClassNotFoundException e) {
            // Unknown class: null is returned
        }
        return result;
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseSetter(json, typeOfT, context);
    }

}
