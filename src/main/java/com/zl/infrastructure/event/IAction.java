/*
 * Callback that EventUtil runs, with the broadcast arguments, for each event.
 */
package com.zl.infrastructure.event;

public interface IAction {
    void Execute(Object... objs);
}
