/*
 * Gives each area a fixed int that differs from its ordinal, so Users is 2 while its ordinal is 0.
 */
package ir.melvono.baham.enums;

@SuppressWarnings("ALL")
public enum AreaType
    {
        Users(2),
        Posts(4),
        Channels(0),
        Groups(1),
        Tags(3)
        ;

        private final int value;

        private AreaType(int num){value = num;}

        public int getValue(){return this.value;}
    }
