/*
 * Checks that ScopedContextSet drops the contexts added after enterScope when exitScope is called,
 * while keeping those added before it. It also checks that a ContextSet built with add equals one
 * made by ContextSet.get from the same contexts.
 */
package callera.core.lib.code.design;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class ScopedContextSetTest {

    @Test
    void contextsAddedInAScopeLeaveWithIt() {
        ScopedContextSet set = new ScopedContextSet();
        set.addContext(Context.getClass("com.callera.behavior.ActorScript"));
        set.enterScope();
        set.addContext(Context.getGuard("Jump"));
        assertThat(set.hasContext(Context.getGuard("Jump"))).isTrue();
        set.exitScope();
        assertThat(set.hasContext(Context.getGuard("Jump"))).isFalse();
        assertThat(set.hasContext(Context.getClass("com.callera.behavior.ActorScript"))).isTrue();
    }

    @Test
    void setsOfEqualContextsAreEqual() {
        ContextSet built = new ContextSet();
        built.add(Context.getBehavior(4));
        built.add(Context.getEvent(4, 2));
        assertThat(built).isEqualTo(ContextSet.get(Context.getBehavior(4), Context.getEvent(4, 2)));
        // A guard named 4 is not the same context as the behavior or event with number 4, so the
        // set does not contain it.
        assertThat(built.contains(Context.getGuard("4"))).isFalse();
    }
}
