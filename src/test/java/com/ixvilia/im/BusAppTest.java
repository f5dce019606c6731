package com.ixvilia.im;

import com.ixvilia.im.model.AmayaModel;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import org.junit.Before;

/**
 * AppTest for screens fed by model events: AmayaModel keeps the EventBus of its first use in a
 * static field, while AppTest gives every test a new default bus, so from the second test of a JVM
 * on the models would post where no screen listens. Points the models at the test's bus.
 */
public abstract class BusAppTest extends AppTest {

    @Before
    public void modelsPostToThisTestsBus() throws Exception {
        Field bus = AmayaModel.class.getDeclaredField("eventBus");
        bus.setAccessible(true);
        bus.set(null, EventBus.getDefault());
    }
}
