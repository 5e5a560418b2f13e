package app.common;

/**
 * Callback that receives a single value.
 * 
 * @param <T> type of the callback argument.
 */
public interface Callback<T> {

	/**
	 * Accepts a value.
	 * 
	 * @param result the value.
	 */
	void onResult(T result);

}
