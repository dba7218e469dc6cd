package ixbevik.libande;

/**
 * Stand-in for the billing service (not rebuilt here). The store is there, but nothing was ever
 * bought: no inventory, no purchase, nothing to consume, so every "billing:..." order other than
 * "billing:store" answers 0. AndPremium reads iAnswer and sAnswer right after order().
 */
public class MaPayments {
	public int iAnswer=0;
	public String sAnswer="";

	public void order(String order){
		iAnswer=order.equals("billing:store")?1:0;
		sAnswer="";
	}

	public void resume(){
	}

	public void destroy(){
	}
}
