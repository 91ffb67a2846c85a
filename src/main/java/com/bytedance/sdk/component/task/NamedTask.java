/*
 * A Runnable that carries a fixed name; subclasses supply run, and wrappers reuse getName.
 */
package com.bytedance.sdk.component.task;

// A task with a name, run by TaskPool
public abstract class NamedTask implements Runnable {

    private final String name;

    public NamedTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
