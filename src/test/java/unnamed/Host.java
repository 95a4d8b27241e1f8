package unnamed;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import ca.lanredex.flight.J2MEApp;

/** Starts the MIDlet in MicroEmulator's headless host, in this JVM, with flight.jad's properties. */
final class Host {
    static J2MEApp start(){
        // Runs the emulator in this JVM, so tests can read EngineUtil's statics directly.
        Headless.main(new String[] {"--appclassloader", "system", "ca.lanredex.flight.J2MEApp", "--propertiesjad", "flight.jad"});
        return EngineUtil.appRef;
    }

    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, about five seconds, then checks once more.
        for(int i = 0; i < 500 && !condition.getAsBoolean(); i++)
            Thread.sleep(10);
        return condition.getAsBoolean();
    }
}
