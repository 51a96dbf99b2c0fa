package gov.va.ccrs.typeAdapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson adapter for an object of the feed, read in ReferralTypeAdapter's manner: JSON null gives
 * null, null values and the keys the object does not hold are skipped, so the whole nested value
 * is consumed. Writing is not supported.
 */
public abstract class EntityTypeAdapter<T> extends TypeAdapter<T> {

	protected abstract T create();

	/**
	 * Reads the value of the key name into the object; by default the value is skipped.
	 */
	protected void readValue(T entity, String name, JsonReader reader) throws IOException {
		// Skipping consumes the whole value, nested arrays and objects included, so the next key
		// lines up.
		reader.skipValue();
	}

	@Override
	public T read(JsonReader reader) throws IOException {
		// A JSON null in place of the object is consumed and gives null, which callers drop.
		if (reader.peek() == JsonToken.NULL) {
			reader.skipValue();
			return null;
		}
		T entity = create();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			// Null values never reach readValue, so overrides may call nextString without a null
			// check.
			if (reader.peek() != JsonToken.NULL) {
				readValue(entity, name, reader);
			}
			else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return entity;
	}

	@Override
	public void write(JsonWriter out, T value) throws IOException {
	}
}
