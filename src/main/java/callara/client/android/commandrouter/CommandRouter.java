/*
 * Dispatches a text command to annotated handler methods by reflection. UriDriver splits the line
 * into a handler alias, a command alias and named values. executeCommand then finds the first
 * handler whose HandlerAlias matches and, in it, a public method whose CommandAlias matches.
 * invoke builds the argument array using the converters registered per parameter type. The driver,
 * the handlers and the converters all come from CommandRouterBuilder.
 */
package callara.client.android.commandrouter;

import callara.client.android.commandrouter.annotation.CommandAlias;
import callara.client.android.commandrouter.annotation.HandlerAlias;
import callara.client.android.commandrouter.annotation.ParamAlias;
import callara.client.android.commandrouter.driver.UriDriver;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * Sends a command line to the handler and method whose aliases it names.
 */
public class CommandRouter {
    private final UriDriver mDriver;
    private final List<CommandHandler> mHandlers;
    private final Map<Class<?>, CommandRouterBuilder.ValueConverter> mConverters;

    CommandRouter(UriDriver driver, List<CommandHandler> handlers, Map<Class<?>, CommandRouterBuilder.ValueConverter> converters) {
        mDriver = driver;
        mHandlers = handlers;
        mConverters = converters;
    }

    /**
     * Calls the method with the context first and each ParamAlias parameter from its named value
     * (null, or a primitive's zero, when absent). True when a method ran; false when the line
     * doesn't parse or nothing matches.
     */
    public boolean executeCommand(Object context, String commandLine) {
        UriDriver.Command command = mDriver.parse(commandLine);
        if (command == null) {
            return false;
        }
        // Handlers are tried in the order they were added; a handler whose alias matches but has
        // no matching method is passed over, and the next one is tried.
        for (CommandHandler handler : mHandlers) {
            HandlerAlias handlerAlias = handler.getClass().getAnnotation(HandlerAlias.class);
            if (handlerAlias == null || !handlerAlias.value().equals(command.handlerAlias)) {
                continue;
            }
            for (Method method : handler.getClass().getMethods()) {
                CommandAlias commandAlias = method.getAnnotation(CommandAlias.class);
                if (commandAlias != null && commandAlias.value().equals(command.commandAlias)) {
                    // A failure inside the method, or in converting a value, is printed and still
                    // counts as a run, so true comes back.
                    try {
                        invoke(handler, method, context, command.params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private void invoke(CommandHandler handler, Method method, Object context, Map<String, String> params) throws Exception {
        Class<?>[] types = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            ParamAlias paramAlias = null;
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof ParamAlias) {
                    paramAlias = (ParamAlias) annotation;
                }
            }
            if (paramAlias == null) {
                args[i] = i == 0 ? context : null;
            } else {
                String value = params.get(paramAlias.value());
                CommandRouterBuilder.ValueConverter converter = mConverters.get(types[i]);
                args[i] = value != null && converter != null ? converter.convert(value) : null;
            }
            if (args[i] == null && types[i].isPrimitive()) {
                args[i] = types[i] == boolean.class ? Boolean.FALSE : convertZero(types[i]);
            }
        }
        // Lets the call through when the handler's class itself is not public.
        method.setAccessible(true);
        method.invoke(handler, args);
    }

    /**
     * Gives typed zeros for long, float and double; every other type gets Integer 0.
     */
    private static Object convertZero(Class<?> type) {
        if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        } else if (type == double.class) {
            return 0d;
        }
        return 0;
    }
}
