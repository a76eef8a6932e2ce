/*
 * Gives each transaction kind a fixed boolean sign flag. Spending kinds such as buy_sticker and
 * create_group set it to true, while kinds such as add_coins and free_coins set it to false.
 */
package ir.melvono.baham.enums;

@SuppressWarnings("ALL")
public enum TransactionType
    {
        buy_sticker(true),
        support_post(true),
        add_coins(false),
        golden_user(false),
        free_coins(false),
        support_channel(true),
        invite_friend(false),
        invite_gift(false),
        support_group(true),
        buy_medal(true),
        backed_coins(false),
        chatting_list(true),
        change_username(true),
        add_gift(false),
        add_game(false),
        remove_game(true),
        create_group(true);
        /**
         * The flag is fixed per constant at declaration and isNegative only reads it, so any new
         * constant must pass true or false.
         */
        private final boolean negative;

        TransactionType(boolean input) {
            this.negative = input;
        }

        public boolean isNegative() {
            return this.negative;
        }
    }
