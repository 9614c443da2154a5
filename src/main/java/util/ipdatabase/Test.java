package util.ipdatabase;

public class Test {
	public static void main(String[] argv){
		try{
			String prefix="202.";
			for(int i=100;i<109;i++){
				System.out.println(new StringBuilder().append(prefix)
						.append(i).append(".132.1").append(" ")
						.append(IPDatabase.getIPDescription(new StringBuilder().append(prefix)
							.append(i).append(".132.1").toString()))
						.toString());
			}
		}catch(Throwable e){e.printStackTrace();}
	}
}
