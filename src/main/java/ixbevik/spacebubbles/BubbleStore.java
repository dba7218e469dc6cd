/*
 * Polls the billing layer through SBApp's order and answer calls every 240th frame. When the store
 * is available, it removes ads for owners of the no-ads item and grants gems for a consumed
 * purchase. Each query is sent with order and its result read immediately with getIAnswer, where 1
 * means yes, so the order of these calls matters.
 */
package ixbevik.spacebubbles;

import ixbevik.libese.Logg;

public class BubbleStore {

    public static void storeUpdate(SBGame g, SBApp app){
        // Frame 0 also passes this test, so a check runs on the first counted frame.
        if(g.frame%240==0){
            app.order("billing:store");
            // If the store is unavailable, the function only logs, and no ad or gem change happens
            // on this poll.
            if(app.getIAnswer()==1){

                app.order("billing:inventoryLoaded");
                if(app.getIAnswer()==1){
                    //test noads and no other stuff
                    app.order("billing:has:noads");
                    if(app.getIAnswer()==1){
                        //user has noads so remove ads
                        app.order("ads:remove");
                    }
                }

                // The answer to wasUpdated is not read before consume is ordered, so only the
                // consume answer decides whether gems are granted.
                app.order("billing:wasUpdated");
                app.order("billing:consume");
                if(app.getIAnswer()==1){
                    // The string answer names the consumed product. A null or unrecognized name
                    // grants nothing.
                    String tval = app.getSAnswer();
                    Logg.always("billing:found:" + tval);
                    if(tval!=null){
                        if(tval.equals("noads")){
                            // The no-ads purchase both removes ads and grants 50 gems.
                            app.order("ads:remove");
                            g.updateGems(50);
                        } else if(tval.equals("stars10")){
                            g.updateGems(10);
                        } else if(tval.equals("stars50")){
                            g.updateGems(50);
                        } else if(tval.equals("stars100")){
                            g.updateGems(100);
                        } else if(tval.equals("stars250")){
                            g.updateGems(250);
                        } else if(tval.equals("stars500")){
                            g.updateGems(500);
                        } else if(tval.equals("stars1500")){
                            g.updateGems(1500);
                        } else if(tval.equals("stars4500")){
                            // Amounts are set per product name and do not always equal the number
                            // in the name: stars4500 grants 5000 and stars5000 grants 15000.
                            g.updateGems(5000);
                        } else if(tval.equals("stars5000")){
                            g.updateGems(15000);
                        } else if(tval.equals("starsd2")){
                            g.updateGems(600);
                        } else if(tval.equals("starsd3")){
                            g.updateGems(1000);
                        } else if(tval.equals("starsd5")){
                            g.updateGems(2500);
                        } else if(tval.equals("starsd10")){
                            g.updateGems(6000);
                        } else if(tval.equals("starsd20")){
                            g.updateGems(15000);
                        } else if(tval.equals("starsd50")){
                            g.updateGems(50000);
                        } else if(tval.equals("starsd100")){
                            g.updateGems(150000);
                        } else if(tval.equals("starsd200")){
                            g.updateGems(500000);
                        }


                    }

                }
            } else {
                Logg.always("billing:nostore");
            }
        }
    }

}
