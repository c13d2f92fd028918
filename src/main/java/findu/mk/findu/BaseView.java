/*
 * Contract that lets a view receive a presenter of a given BasePresenter type.
 */
package findu.mk.findu;

public interface BaseView<T extends BasePresenter> {

    void setPresenter (T presenter);
}
