package unnamed;

/**
 * Gets the result of a LoadJob for a given key.
 */
public interface LoadJobListener
{
	void onSuccess(LoadJob<?> job, LoadKey key, LoadResult<?> result);

	void onFailure(LoadJob<?> job, LoadKey key);

}
