package unnamed;

/** The key an API is registered under in the API manager. */
public class ApiKey {
}
