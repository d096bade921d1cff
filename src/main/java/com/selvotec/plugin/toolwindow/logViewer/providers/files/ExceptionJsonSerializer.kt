/*
 * Decodes a JSON object into a LogJsonException that holds the exception field's text and every
 * other field unchanged; encoding is not supported and throws.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class ExceptionJsonSerializer : KSerializer<LogJsonSplitter.LogJsonException> {
    /**
     * The descriptor names the two parts, but deserialize reads the raw object rather than
     * decoding these elements.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ExceptionJsonSerializer") {
        element("exception", String.serializer().descriptor)
        element("unknown", MapSerializer(String.serializer(), JsonElement.serializer()).descriptor)
    }

    override fun serialize(encoder: Encoder, value: LogJsonSplitter.LogJsonException) {
        error("Not implemented, one way only")
    }

    override fun deserialize(decoder: Decoder): LogJsonSplitter.LogJsonException {
        // Only JSON decoding works, since the whole element is read at once; any other decoder
        // fails with an IllegalStateException.
        val jsonDecoder = decoder as? JsonDecoder ?: error("Expected JsonDecoder")
        val json = jsonDecoder.decodeJsonElement().jsonObject
        // A missing exception key becomes an empty string, and a non-primitive value makes
        // jsonPrimitive throw.
        val exception = json["exception"]?.jsonPrimitive?.content.orEmpty()
        val unknown = json.toMutableMap()
        unknown.remove("exception")
        return LogJsonSplitter.LogJsonException(exception, unknown)
    }
}
