/*
 * Turns an array of GlobalizedNumber values into one Base64 string and back. encode converts each
 * number to a protobuf item and serializes the Batch. decode parses those bytes and converts each
 * item back, so output from encode round-trips through decode.
 */
package codec;

import parsing.DecodeException;

import app.control.MessageCodec;

import messages.PhoneMessages.Batch;

import mobi.normerio.lib.phone.GlobalizedNumber;
import android.util.Base64;

public final class NumberCodec {
	public static String encode(GlobalizedNumber[] numbers) {
		Batch.BatchBuilder builder = Batch.newBuilder();
		for (GlobalizedNumber number : numbers) {
			builder.addItem(MessageCodec.toProtoNumber(number));
		}
		// Items keep the array order. decode must use the same Base64 flag, NO_WRAP.
		return Base64.encodeToString(builder.build().toByteArray(), Base64.NO_WRAP);
	}
	
	public static GlobalizedNumber[] decode(String encoded) throws DecodeException {
		Batch batch = Batch.parseFrom(Base64.decode(encoded, Base64.NO_WRAP));
		// The result has exactly as many slots as the batch has items, so an empty batch gives an
		// empty array.
		GlobalizedNumber[] items = new GlobalizedNumber[batch.items.size()];
		for (int i = 0; i < items.length; ++i) {
			items[i] = MessageCodec.toGlobalizedNumber(batch.items.get(i));
		}
		return items;
	}
}
