/*
 * Static holder of three settings. The volatile fields make a value set on one thread visible to
 * readers on other threads. Each field stays null until its setter runs.
 */
package backend;

/**
 * The app's backend project: project id and API key from the build's resources, and the package
 * name sent along for premium users.
 */
public final class BackendConfig {
    public static volatile String projectId;
    public static volatile String apiKey;
    public static volatile String packageName;

    public static void setProjectId(String id) {
        projectId = id;
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static void setPackageName(String name) {
        packageName = name;
    }

    private BackendConfig() {
    }
}
