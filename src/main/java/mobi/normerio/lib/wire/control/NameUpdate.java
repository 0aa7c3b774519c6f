/*
 * Mutable message carrying a name and an enabled flag that starts false.
 */
package mobi.normerio.lib.wire.control;

public final class NameUpdate extends TiklMessage {

  public boolean enabled = false;
  public String name;
}
