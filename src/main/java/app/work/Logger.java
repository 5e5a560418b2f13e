/*
 * Supplies one shared logger, created on first use, and builds short tags prefixed with "WM-".
 * getInstance hands back the static instance, creating a ConfigurableLogger with minimum level 3
 * if none is set yet. The four level methods are implemented by ConfigurableLogger, which compares
 * its minLevel with a fixed threshold per method.
 */
package app.work;

public abstract class Logger
{

    public Logger()
    {
    }

    /**
     * Synchronized so that concurrent first calls create only one logger; a logger already placed
     * in the public instance field is returned unchanged.
     */
    public static synchronized Logger getInstance()
    {
        Logger logger = instance;
        if (logger == null)
        {
            logger = new ConfigurableLogger(3);
            instance = logger;
        }
        return logger;
    }

    /**
     * The tag is at most 23 characters: "WM-" plus at most 20 characters of name, so a
     * 25-character name keeps only its first 20.
     */
    public static String createTag(String name)
    {
        int length = name.length();
        StringBuilder builder = new StringBuilder(23);
        builder.append("WM-");
        if (length >= 20)
        {
            builder.append(name.substring(0, 20));
        } else
        {
            builder.append(name);
        }
        return builder.toString();
    }

    public abstract void debug(String tag, String message, Throwable... throwables);

    public abstract void error(String tag, String message, Throwable... throwables);

    public abstract void info(String tag, String message, Throwable... throwables);

    public abstract void warning(String tag, String message, Throwable... throwables);

    public static Logger instance;
    /**
     * Each method passes its check when minLevel is at or below its threshold: 3 for debug, 4 for
     * info, 5 for warning and 6 for error, and it also needs at least one throwable.
     */
    public static class ConfigurableLogger extends Logger
    {

        @Override
        public void debug(String tag, String message, Throwable... throwables)
        {
            if (minLevel <= 3 && throwables.length >= 1)
            {
                Throwable throwable = throwables[0];
            }
        }

        @Override
        public void error(String tag, String message, Throwable... throwables)
        {
            if (minLevel <= 6 && throwables.length >= 1)
            {
                Throwable throwable = throwables[0];
            }
        }

        @Override
        public void info(String tag, String message, Throwable... throwables)
        {
            if (minLevel <= 4 && throwables.length >= 1)
            {
                Throwable throwable = throwables[0];
            }
        }

        @Override
        public void warning(String tag, String message, Throwable... throwables)
        {
            if (minLevel <= 5 && throwables.length >= 1)
            {
                Throwable throwable = throwables[0];
            }
        }

        public int minLevel;

        public ConfigurableLogger(int minLevel)
        {
            this.minLevel = minLevel;
        }
    }

}
