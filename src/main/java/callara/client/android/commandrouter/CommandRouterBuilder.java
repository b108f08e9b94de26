package callara.client.android.commandrouter;

import callara.client.android.commandrouter.driver.UriDriver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandRouterBuilder {

    /**
     * Turns a command line's string value into a parameter's type.
     */
    public interface ValueConverter {
        Object convert(String value);
    }

    private UriDriver mDriver;
    private final List<CommandHandler> mHandlers = new ArrayList<CommandHandler>();
    private final Map<Class<?>, ValueConverter> mConverters = new HashMap<Class<?>, ValueConverter>();

    public CommandRouterBuilder setDriver(UriDriver driver) {
        mDriver = driver;
        return this;
    }

    public CommandRouterBuilder addCommandHandler(CommandHandler handler) {
        mHandlers.add(handler);
        return this;
    }

    /**
     * String, int, long, boolean, float and double parameters.
     */
    public CommandRouterBuilder addGeneralValueConverters() {
        mConverters.put(String.class, new ValueConverter() {
            @Override
            public Object convert(String value) {
                return value;
            }
        });
        ValueConverter toInt = new ValueConverter() {
            @Override
            public Object convert(String value) {
                return Integer.valueOf(value);
            }
        };
        ValueConverter toLong = new ValueConverter() {
            @Override
            public Object convert(String value) {
                return Long.valueOf(value);
            }
        };
        ValueConverter toBoolean = new ValueConverter() {
            @Override
            public Object convert(String value) {
                return Boolean.valueOf(value);
            }
        };
        ValueConverter toFloat = new ValueConverter() {
            @Override
            public Object convert(String value) {
                return Float.valueOf(value);
            }
        };
        ValueConverter toDouble = new ValueConverter() {
            @Override
            public Object convert(String value) {
                return Double.valueOf(value);
            }
        };
        mConverters.put(int.class, toInt);
        mConverters.put(Integer.class, toInt);
        mConverters.put(long.class, toLong);
        mConverters.put(Long.class, toLong);
        mConverters.put(boolean.class, toBoolean);
        mConverters.put(Boolean.class, toBoolean);
        mConverters.put(float.class, toFloat);
        mConverters.put(Float.class, toFloat);
        mConverters.put(double.class, toDouble);
        mConverters.put(Double.class, toDouble);
        return this;
    }

    public CommandRouter build() {
        return new CommandRouter(mDriver, mHandlers, mConverters);
    }
}
