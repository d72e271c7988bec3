// The example, not a stand-in: it does the host's part of a single-player game. It sets up the
// world, constructs the mod as Forge does and lets it register its commands; then each line read
// from standard input is typed in chat by the player, and what the player was told is printed.
package example;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.talhanation.recruits.ClaimEvents;
import com.talhanation.recruits.RecruitEvents;
import com.talhanation.recruits.client.ClientManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.entities.BowmanEntity;
import com.talhanation.recruits.entities.RecruitEntity;
import com.talhanation.recruits.world.RecruitsClaimManager;
import com.talhanation.recruits.world.RecruitsGroup;
import com.talhanation.recruits.world.RecruitsGroupsManager;
import com.talhanation.recruits.world.RecruitsPlayerUnitManager;
import com.welrelix.recruitsqol.RecruitsQoLMod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.EventBus;

public class SinglePlayerGame {
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = server.m_129880_(Level.f_46428_);
    public final ServerPlayer player = new ServerPlayer(level, "Player");
    public final LocalPlayer localPlayer;
    public final RecruitsGroup guards = new RecruitsGroup("Guards");
    public final List<AbstractRecruitEntity> guardRecruits = new ArrayList<>();
    public final ArmorStand armorStand;
    public final Horse horse;
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public SinglePlayerGame() {
        MinecraftForge.EVENT_BUS = new EventBus();
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.server = server;
        minecraft.f_91073_ = new ClientLevel(level);
        minecraft.f_91074_ = localPlayer = new LocalPlayer(minecraft.f_91073_, player.m_20148_(), "Player");
        ClaimEvents.recruitsClaimManager = new RecruitsClaimManager();
        RecruitEvents.recruitsGroupsManager = new RecruitsGroupsManager();
        RecruitEvents.recruitsPlayerUnitManager = new RecruitsPlayerUnitManager(server);
        ClientManager.selectedGroup = guards;
        ClientManager.ownFaction = null;
        ClientManager.recruitsClaims = new ArrayList<>();

        player.inventory.m_6836_(0, new ItemStack(Items.EMERALD, 64));
        RecruitEvents.recruitsGroupsManager.addPlayersGroup(player, guards);
        for (int i = 0; i < 2; i++) {
            RecruitEntity recruit = spawn(new RecruitEntity(level), 2 + i, 0, 0);
            recruit.setOwnerUUID(player.m_20148_());
            recruit.groupUUID = guards.getUUID();
            guardRecruits.add(recruit);
        }
        armorStand = spawn(new ArmorStand(level), 6, 0, 3);
        horse = spawn(new Horse(level), -4, 0, 2);
        for (int i = 0; i < 2; i++) {
            spawn(new BowmanEntity(level), -3 - i, 0, -5).setCost(10);
        }

        new RecruitsQoLMod();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public <E extends Entity> E spawn(E entity, double x, double y, double z) {
        entity.setPos(x, y, z);
        return level.addFreshEntity(entity);
    }

    // A chat line goes to the server as a command when it starts with "/" and no handler canceled
    // it; the server ticks once after each line.
    public void chat(String line) {
        if (!MinecraftForge.EVENT_BUS.post(new ClientChatEvent(line)) && line.startsWith("/")) {
            try {
                dispatcher.execute(line.substring(1), new CommandSourceStack(player));
            } catch (CommandSyntaxException e) {
                player.m_213846_(Component.m_237113_(e.getMessage()));
            }
        }
        server.tick();
    }

    public static void main(String[] args) throws IOException {
        SinglePlayerGame game = new SinglePlayerGame();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            int shownOnClient = game.localPlayer.messages.size();
            int shownFromServer = game.player.messages.size();
            game.chat(line);
            game.localPlayer.messages.subList(shownOnClient, game.localPlayer.messages.size()).forEach(System.out::println);
            game.player.messages.subList(shownFromServer, game.player.messages.size()).forEach(System.out::println);
        }
    }
}
