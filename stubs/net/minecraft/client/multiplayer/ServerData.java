// Stand-in for Minecraft's ServerData: the address of a multiplayer server.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String ip;

    public ServerData(String ip) {
        this.ip = ip;
    }
}
