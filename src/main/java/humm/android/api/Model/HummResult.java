package humm.android.api.Model;

/**
 * Base of every object the Humm API returns.
 */
public class HummResult {
}
