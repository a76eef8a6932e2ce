/*
 * Three lower-case constants for paid services: create_group, more_view and quiz_help.
 */
package ir.melvono.baham.enums;

@SuppressWarnings("ALL")
public enum PaymentServices
{
    create_group,
    more_view,
    quiz_help
}
