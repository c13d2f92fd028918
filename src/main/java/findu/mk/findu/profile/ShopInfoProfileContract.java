/*
 * Empty interface with no nested types or methods.
 */
package findu.mk.findu.profile;

public interface ShopInfoProfileContract {
}
