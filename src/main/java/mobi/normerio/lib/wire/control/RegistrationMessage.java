package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

/**
 * Registers one number of this client. The string fields carry, in order: client id, description,
 * model, product, display, brand, client version, push token and push registration id.
 */
public final class RegistrationMessage extends TiklMessage {

    public GlobalizedNumber number;
    public String clientId;
    public String description;
    public String model;
    public String product;
    public String display;
    public String brand;
    public String clientVersion;
    public String pushToken;
    public String registrationId;
}
