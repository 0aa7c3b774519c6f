package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

/**
 * Registers one number of this client. The string fields carry, in order: client id, description,
 * model, product, display, brand, client version, push token and push registration id.
 */
public final class RegistrationMessage extends TiklMessage {

    public GlobalizedNumber number;
    public String stringField1;
    public String stringField2;
    public String stringField3;
    public String stringField4;
    public String stringField5;
    public String stringField6;
    public String stringField7;
    public String stringField8;
    public String stringField9;
}
