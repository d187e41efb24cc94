/*
 * Runs a UDP endpoint that waits for a peer's "start" or "standby" command and then sends strings
 * back to that peer. The constructor opens a socket on any free port, and init swaps it for one
 * bound to bindPort. Each receive records the sender's address and port, and send uses them as its
 * destination, so a packet must arrive, or setClient and setSendPort must be called, before the
 * first send. Wait and run read one command each and set standby and the socket timeout to match.
 */
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class server {
    int sendPort=0;
    int bindPort=8000;

    /**
     * ReceByt is LENGTH bytes long, but receive reads at most ReceLength (4000) bytes into it.
     */
    int LENGTH=5000;
    int ReceLength=4000;

    long counter;

    DatagramPacket packet;
    DatagramPacket packetRec;
    DatagramSocket socket;
    InetAddress myInet;

    String toSend;

    /**
     * toBytes replaces this array, so each send transmits exactly the bytes of the last string
     * given.
     */
    byte[] sendByt=new byte[LENGTH];
    byte[] ReceByt=new byte[LENGTH];

    String status;

    server resume;

    boolean standby=false;
    boolean first=true;

    public server()
    {
        standby=true;

        try{
            socket=new DatagramSocket();
        }
        catch(IOException e){}
        counter=0;
    }

    public void Wait()
    {
        status="Reciveing.../Waiting...";
        receive();

        if(getString().equals("start"))
        {
            // After start, each receive gives up after 10 ms and prints the timeout instead of
            // blocking.
            setTimeOut(10);
            status="start";
            standby=false;
        }
    }
    
    public String getClient()
    {
        return getInetAddress().getHostName();
    }

    public long getCounter()
    {
        // Post-increment returns the old value, so the first call yields 0, then 1, and so on.
        return counter++;
    }

    public String getHost()
    {
        try{
        return InetAddress.getLocalHost().toString();
        }
        catch(IOException e){System.out.println(e.toString()); return null;}
    }

    public InetAddress getInetAddress()
    {
        return myInet;
    }
    
    public int getLength()
    {
        return packetRec.getLength();
    }

    public int getSendPort()
    {
        return sendPort;
    }
    
    public String getStatus()
    {
        if(status=="start")
        {
            if(!first)
                {
                }
        }
        String s=status;
        // Status is handed out once; a second call returns null until Wait sets it again.
        status=null;
        return s;
    }
    
    public String getString()
    {
       return new String(packetRec.getData(),0,packetRec.getLength());
    }
    
    public void init()
    {
        try{
            System.out.println(InetAddress.getLocalHost().toString());
            DatagramSocket s=new DatagramSocket(bindPort);
            // The new socket is bound before the old one is closed, so a failed bind leaves the
            // current socket in use.
            if(socket!=null) socket.close();
            socket=s;
        }catch(IOException e){System.out.println(e.toString());}
    }

    public boolean isStandby()
    {
        return standby;
    }
    
    public void receive()
    {
        try{
            packetRec=new DatagramPacket(ReceByt,ReceLength);
            socket.receive(packetRec);

            // Replies go to whoever sent the latest packet.
            sendPort=packetRec.getPort();
            System.out.println("Rece "+String.valueOf(sendPort));
            setClient(packetRec.getAddress().getHostName());
        }
        catch(IOException e){System.out.println(e.toString()+"IO Error\n");}
    }

    public void run()
    {
            receive();

            if(getString().equals("standby"))
            {
                standby=true;
                // A timeout of 0 makes receive block with no limit while in standby.
                setTimeOut(0);
            }
            else if(getString().equals("start"))
                {
                    standby=false;
                    setTimeOut(10);
                }
    }
    
    public void send()
    {
        try{
          packet=new  DatagramPacket(sendByt, sendByt.length, myInet ,sendPort);
          socket.send(packet);
        }
        catch(IOException e){System.out.println(e.toString()+"IO Error\n");}
    }
    
    public void setBindPort(int bindPort)
    {
        this.bindPort=bindPort;
    }

    public void setClient(String s)
    {
        try{
            myInet = InetAddress.getByName(s);
        }
        catch(UnknownHostException e){System.out.println(e.toString()+"Host \n");}

    }
 
    public void setSendPort(int sendPort)
    {
        this.sendPort=sendPort;
    }

    // Sends the text followed by a null terminator
    public void setString(String s)
    {
        toBytes(s+'\0');
        send();
    }
    
    public void setTimeOut(int i)
    {
        try{
            socket.setSoTimeout(i);
        }catch(SocketException e){System.out.println(e.toString());}
        
    }

    public void toBytes(String s)
    {
        // getBytes encodes with the platform default charset.
        sendByt=s.getBytes();
    }
}
