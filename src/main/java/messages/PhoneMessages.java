/*
 * Defines the Batch message, a repeated phone-number field, with a builder that appends numbers
 * and a parser that reads bytes through the shared Descriptors.Message machinery.
 */
package messages;

import java.util.ArrayList;
import java.util.List;

import com.google.protobuf.InvalidProtocolBufferException;

import app.messages.Descriptors;
import parsing.DecodeException;

/**
 * Messages stored on the phone itself, in the same wire format as the control messages.
 */
public final class PhoneMessages
{
    private PhoneMessages()
    {
    }

    /** A list of numbers, kept in the order they were added. */
    public static final class Batch extends Descriptors.Message
    {
        /**
         * The Tag annotation gives this list field number 1.
         */
        @Descriptors.Tag(1) public List<Descriptors.PhoneNumber> items = new ArrayList<>();

        public static BatchBuilder newBuilder()
        {
            return new BatchBuilder();
        }

        public static Batch parseFrom(byte[] data) throws DecodeException
        {
            try
            {
                // A protobuf decode failure is rethrown as DecodeException, so callers handle one
                // checked type.
                return parse(new Batch(), data);
            }
            catch(InvalidProtocolBufferException e)
            {
                throw new DecodeException("Not a batch of numbers", e);
            }
        }

        public static final class BatchBuilder
        {
            /**
             * The builder owns one Batch and build returns that same object, so later addItem
             * calls change every batch already built.
             */
            private final Batch batch = new Batch();

            public BatchBuilder addItem(Descriptors.PhoneNumber item)
            {
                batch.items.add(item);
                return this;
            }

            public Batch build()
            {
                return batch;
            }
        }
    }
}
