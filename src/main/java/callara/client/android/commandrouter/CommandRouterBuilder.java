/*
 * Collects a URI driver, the command handlers and the per-type value converters, then hands them
 * to a new CommandRouter. The router holds this builder's own list and map, not copies.
 */
package callara.client.android.commandrouter;

import callara.client.android.commandrouter.driver.UriDriver;

import java.lang.reflect.Method;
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
     * String, int, long, boolean, float and double parameters, each read with its type's valueOf.
     */
    public CommandRouterBuilder addGeneralValueConverters() {
        Class<?>[][] types = {{String.class, String.class}, {int.class, Integer.class}, {long.class, Long.class},
                {boolean.class, Boolean.class}, {float.class, Float.class}, {double.class, Double.class}};
        for (Class<?>[] type : types) {
            try {
                // String has no valueOf(String), so its valueOf(Object) is used; the other types
                // take a String.
                final Method valueOf = type[1].getMethod("valueOf", type[1] == String.class ? Object.class : String.class);
                ValueConverter converter = new ValueConverter() {
                    @Override
                    public Object convert(String value) {
                        try {
                            // A bad value, such as 'abc' for an int, makes valueOf throw, and it
                            // is rethrown as IllegalArgumentException carrying the value.
                            // Boolean.valueOf never throws: anything but 'true', in any letter
                            // case, gives false.
                            return valueOf.invoke(null, value);
                        } catch (Exception e) {
                            throw new IllegalArgumentException(value, e);
                        }
                    }
                };
                // Both the primitive and its wrapper map to the same converter, so an int
                // parameter and an Integer parameter are read alike.
                mConverters.put(type[0], converter);
                mConverters.put(type[1], converter);
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException(e);
            }
        }
        return this;
    }

    public CommandRouter build() {
        return new CommandRouter(mDriver, mHandlers, mConverters);
    }
}
