/*
 * Interface for setting a boolean flag, plus a mutable boolean holder.
 */
package unnamed;

public interface FlagSetter {

	public void setFlag(boolean newFlag);

	static class FlagHolder {

		public boolean value = false;
	}
}
