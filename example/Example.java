import com.belderex.FIXSecurity.Session;

/**Example plays the FIX engine's part for both ends of a PGP/DES-MD5 session: BUYSIDE sends a Logon (98=5), then two orders,
 and SELLSIDE's Session gives each back as it was sent. The key rings are read from the working directory: run it from example/.*/
public class Example
{
	public static void main(String[] args) throws Exception
	{
		Session buyside = new Session(5001, "BuySidePass");
		Session sellside = new Session(5001, "SellSidePass");
		send(buyside, sellside, "8=FIX.4.1\0019=0066\00135=A\00149=BUYSIDE\00156=SELLSIDE\00134=1\00152=20261211-09:30:00\00198=5\001108=30\00110=251\001");
		send(buyside, sellside, "8=FIX.4.1\0019=0112\00135=D\00149=BUYSIDE\00156=SELLSIDE\00134=2\00152=20261211-09:30:01\00111=ORD1\00121=1\00155=IBM\00154=1\00138=100\00140=1\00160=20261211-09:30:01\00110=200\001");
		send(buyside, sellside, "8=FIX.4.1\0019=0123\00135=D\00149=BUYSIDE\00156=SELLSIDE\00134=3\00152=20261211-09:30:02\00111=ORD2\00121=1\00155=MSFT\00154=2\00138=250\00140=2\00144=410.50\00160=20261211-09:30:02\00110=006\001");
	}

	static void send(Session from, Session to, String msg) throws Exception
	{
		System.out.println("BUYSIDE sends:     " + msg.replace('\001', '|'));
		System.out.println("SELLSIDE receives: " + to.proccesMessage(from.proccesMessage(msg)).replace('\001', '|'));
	}
}
