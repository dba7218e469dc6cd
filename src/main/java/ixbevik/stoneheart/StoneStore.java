/*
 * Polls a billing and ads bridge through MsiApp once every 240 frames, each query sent with order
 * and read back through getIAnswer or getSAnswer. When the inventory reports loaded, a noads
 * purchase removes ads. Otherwise the code asks for an update and a consume, and the returned
 * product name either removes ads and adds 50 coins, or hands a coin pack index from 0 to 4 to
 * addCoins.
 */
package ixbevik.stoneheart;

import ixbevik.lib.simple.MsiApp;

public class StoneStore 	{

    public static void storeUpdate(StoneGame game, MsiApp msi) {
        // Each order is followed at once by a read of the answer, so the answer is taken to belong
        // to the order just sent.
        if ((game.frame)%(60*4)==0) {
            msi.order("billing:store");

            if (msi.getIAnswer()==1) {
                msi.order("billing:inventoryLoaded");
                if (msi.getIAnswer()==1) {
                    msi.order("billing:has:noads");

                    if (msi.getIAnswer() == 1)
                        msi.order("ads:remove");
                }
                else {

                    msi.order("billing:wasUpdated");
                    msi.order("billing:consume");
                    if (msi.getIAnswer() == 1){
                        String value = msi.getSAnswer();
                        if (value != null) {
                            if (value.equals("noads")) {
                                msi.order("ads:remove");
                                // Saved at once so the added coins land in the persistent store.
                                game.cstate.coins += 50; game.cstate.savePersistent(game);
                            }else
                            if (value.equals("coins0")) game.addCoins(0);
                            else
                            if (value.equals("coins1")) game.addCoins(1);
                            else
                            if (value.equals("coins2")) game.addCoins(2);
                            else
                            if (value.equals("coins3")) game.addCoins(3);
                            else
                            if (value.equals("coins4")) game.addCoins(4);
                        }
                    }
                }
            }

        }
    }
    
}
