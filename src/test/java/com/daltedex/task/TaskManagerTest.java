package com.daltedex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TaskManagerTest {
    static class StepTask implements ITask {
        final StringBuffer steps = new StringBuffer();
        final boolean executeOk;
        final CountDownLatch release;
        final CountDownLatch done = new CountDownLatch(1);

        StepTask(boolean executeOk, CountDownLatch release) {
            this.executeOk = executeOk;
            this.release = release;
        }

        public boolean prepare() {
            steps.append("p");
            return true;
        }

        public boolean execute() {
            steps.append("e");
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            if (!executeOk) {
                done.countDown();
            }
            return executeOk;
        }

        public boolean after() {
            steps.append("a");
            done.countDown();
            return true;
        }
    }

    @Test
    public void stepsRunInOrderAndARunningIdTakesNoSecondTask() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        StepTask first = new StepTask(true, release);
        StepTask second = new StepTask(true, new CountDownLatch(0));
        TaskManager.getIns().addTask("update", first);
        TaskManager.getIns().addTask("update", second);
        release.countDown();
        assertTrue(first.done.await(5, TimeUnit.SECONDS));
        assertEquals("pea", first.steps.toString());
        assertEquals("", second.steps.toString());

        for (int i = 0; i < 100 && TaskManager.getIns().tasks.containsKey("update"); i++) {
            Thread.sleep(20);
        }
        StepTask failing = new StepTask(false, new CountDownLatch(0));
        TaskManager.getIns().addTask("update", failing);
        assertTrue(failing.done.await(5, TimeUnit.SECONDS));
        assertEquals("pe", failing.steps.toString());
    }
}
