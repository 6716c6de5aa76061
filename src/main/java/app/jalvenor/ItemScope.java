/*
 * Five scopes; ItemScopeSwitchMap numbers them in an order different from this one.
 */
package app.jalvenor;

public enum ItemScope {
    DAY,
    POINT,
    SEGMENT,
    JALVENOR_ALL,
    JALVENOR_DAY
}
