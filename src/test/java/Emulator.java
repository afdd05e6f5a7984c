import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs a test class inside MicroEmulator with no display: the device is the emulator's default
 * device, and each test comes with the game classes through a MIDlet class loader of its own, as
 * the emulator loads the game, so the game's static state starts fresh for every test.
 */
public class Emulator extends BlockJUnit4ClassRunner {
    /**
     * Guarded by the synchronized load, so the emulator is set up once per JVM, by the first test.
     */
    private static boolean started;

    public Emulator(Class<?> test) throws Exception {
        super(test);
    }

    protected Statement methodBlock(final FrameworkMethod method) {
        return new Statement() {
            public void evaluate() throws Throwable {
                Class<?> test = load(getTestClass().getJavaClass());
                try {
                    // The instance comes from the reloaded class and the method is found by name.
                    // Tests must therefore be public and take no arguments, and @Before and @After
                    // methods are not run.
                    test.getMethod(method.getName()).invoke(test.getConstructor().newInstance());
                } catch (InvocationTargetException e) {
                    // Unwrapped so that JUnit reports the assertion or exception the test itself
                    // threw.
                    throw e.getCause();
                }
            }
        };
    }

    private static synchronized Class<?> load(Class<?> test) throws Exception {
        if (!started) {
            Headless headless = new Headless();
            // The emulator field is private, hence the reflection.
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            ArrayList<String> args = new ArrayList<String>();
            // Record stores live in memory, so saves never outlast the JVM.
            args.add("--rms");
            args.add("memory");
            ((Common) field.get(headless)).initParams(args,
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
            // the MIDlet a test makes (new CMIDlet()) becomes the current one, as the emulator's
            // own start does it, so that the game's images load from its jar
            MIDletBridge.setThreadMIDletContext(new MIDletContext());
            started = true;
        }
        MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
        config.setDelegationType("delegating");
        // These paths are relative to the working directory, so tests must run from the project
        // root.
        config.addAppClassPath("target/classes");
        config.addAppClassPath("target/test-classes");
        MIDletClassLoader loader = new MIDletClassLoader(Emulator.class.getClassLoader()) {
            // JUnit and the emulator stay the parent's
            protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Game classes must not sit under org., or they would come from the parent and be
                // shared between tests. The parent also keeps the MIDletBridge context set above.
                return name.startsWith("org.") ? getParent().loadClass(name) : super.loadClass(name, resolve);
            }
        };
        loader.configure(config, true);
        // This is static, so each test points the game's resource loading at its own loader.
        MIDletResourceLoader.classLoader = loader;
        return loader.loadClass(test.getName());
    }
}
