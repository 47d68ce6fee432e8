/*
 * A non-abstract ConfirmDialog with no members of its own, so it can be created.
 */
package cn.galridor.common.view;

public class SimpleConfirmDialog extends ConfirmDialog {
}
