package net.minecraft.client.multiplayer;

// Stand-in for Minecraft's ServerData: the address of a multiplayer server.
public class ServerData {
    public String ip;

    public ServerData(String ip) {
        this.ip = ip;
    }
}
