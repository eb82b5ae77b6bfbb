package org.cocos2dx.javascript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

@RunWith(MISDKReleaseTest.Fresh.class)
public class MISDKReleaseTest {
    public static class Fresh extends RobolectricTestRunner {
        public Fresh(Class<?> c) throws InitializationError { super(c); }
        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod m) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(m)).addInstrumentedPackage("fresh." + m.getName()).build();
        }
    }
    @Test public void a() { AppStart.launch(); System.out.println("A " + System.identityHashCode(MIConst.class)); }
    @Test public void b() { AppStart.launch(); System.out.println("B " + System.identityHashCode(MIConst.class)); }
    @Test public void c() { AppStart.launch(); System.out.println("C " + System.identityHashCode(MIConst.class)); }
}
