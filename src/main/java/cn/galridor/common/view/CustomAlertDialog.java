/*
 * Adds no members to BaseAlertDialog; all its behaviour is inherited.
 */
package cn.galridor.common.view;

public class CustomAlertDialog extends BaseAlertDialog {
}
