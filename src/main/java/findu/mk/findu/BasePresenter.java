/*
 * Contract for presenters: one start call that takes no arguments.
 */
package findu.mk.findu;

public interface BasePresenter {
    void start();
}
