/*
 * Provides the server-side /recruitsqol command tree and the handlers behind its branches. The
 * train and mount branches look up one of the caller's groups by name and pass its UUID to the
 * shared group-action handler. The charge branch sets a config flag and saves it. The massrecruit
 * branch collects unowned, hireable recruits of one type around the player, checks slots and
 * currency for the whole batch, and then hires them one at a time into the named group. The
 * group-using branches all share findGroup, which sends its own error messages, so callers just
 * return 0 when it yields null.
 */
package com.welrelix.recruitsqol;

import com.welrelix.recruitsqol.config.RecruitsQoLConfig;
import com.welrelix.recruitsqol.network.SelectedGroupAction;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.talhanation.recruits.CommandEvents;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.RecruitEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.entities.BowmanEntity;
import com.talhanation.recruits.entities.CrossBowmanEntity;
import com.talhanation.recruits.entities.HorsemanEntity;
import com.talhanation.recruits.entities.NomadEntity;
import com.talhanation.recruits.entities.RecruitEntity;
import com.talhanation.recruits.entities.RecruitShieldmanEntity;
import com.talhanation.recruits.world.RecruitsGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.jetbrains.annotations.Nullable;

public class RecruitsQoLCommands {
   @SubscribeEvent
   public void onRegisterCommands(RegisterCommandsEvent event) {
      // group_name uses a greedy string, so it takes the rest of the input and group names may
      // contain spaces. It therefore has to be the last argument in every branch, which is why
      // massrecruit puts unit_type first as a single word. The charge branch has a requires
      // predicate on the source, so sources that fail it cannot run either of its on or off
      // children.
      CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();


      //    /recruitsqol train GROUP_NAME
      //    /recruitsqol mount GROUP_NAME
      LiteralArgumentBuilder<CommandSourceStack> root =

              Commands.m_82127_("recruitsqol").then(
                              Commands.m_82127_("train").then(
                                      Commands.m_82129_("group_name", StringArgumentType.greedyString())
                                              .executes(ctx -> this.runGroupAction(
                                                      ctx,
                                                      SelectedGroupAction.TRAIN,
                                                      this.findGroup(ctx)
                                              ))
                              )
                      )
                      .then(
                              Commands.m_82127_("mount").then(
                                      Commands.m_82129_("group_name", StringArgumentType.greedyString())
                                              .executes(ctx -> this.runGroupAction(
                                                      ctx,
                                                      SelectedGroupAction.MOUNT,
                                                      this.findGroup(ctx)
                                              ))
                              )
                      )
                      .then(
                              Commands.m_82127_("charge")
                                      .requires(source -> source.m_6761_(2))
                                      .then(
                                              Commands.m_82127_("on")
                                                      .executes(ctx -> this.setChargeMode(ctx, true))
                                      )
                                      .then(
                                              Commands.m_82127_("off")
                                                      .executes(ctx -> this.setChargeMode(ctx, false))
                                      )
                      )
                      .then(
                              Commands.m_82127_("massrecruit").then(
                                      Commands.m_82129_("unit_type", StringArgumentType.word())
                                              .suggests((ctx, builder) ->
                                                      SharedSuggestionProvider.m_82970_(
                                                              List.of("recruit", "bowman", "crossbowman", "shieldman", "horseman", "nomad"),
                                                              builder
                                                      )
                                              ).then(
                                                      Commands.m_82129_("group_name", StringArgumentType.greedyString())
                                                              .executes(this::runMassRecruit)
                                              )
                              )
                      );

      dispatcher.register(root);
   }

   /**
    * In the train and mount lambdas, findGroup runs as an argument before this method starts. For
    * a source that is not a player, findGroup's "Unable to resolve group." message is therefore
    * sent before this method's player message.
    */
   private int runGroupAction(CommandContext<CommandSourceStack> context, SelectedGroupAction action, @Nullable RecruitsGroup group) {
      ServerPlayer player;
      try {
         player = context.getSource().m_81375_();
      } catch (Exception e) {
         context.getSource().m_81352_(Component.m_237113_("This command must be run by a player."));
         return 0;
      }

      // A null group has already been reported by findGroup, so only the failure result is
      // returned here.
      if (group == null) {
         return 0;
      } else {
         // Only the group's UUID is passed on, so the same handler serves these commands and the
         // client packet path.
         RecruitsQoLEvents.handleSelectedGroupAction(player, action, group.getUUID());
         return 1;
      }
   }

   /**
    * This method never resolves a player, so any source that passes the branch's requires check
    * can run it. The config value is saved right away, so the change persists beyond the current
    * session.
    */
   private int setChargeMode(CommandContext<CommandSourceStack> context, boolean charge) {
      RecruitsQoLConfig.HORSEMAN_CHARGE_ENABLED.set(charge);
      RecruitsQoLConfig.SERVER_SPEC.save();
      // The true flag here differs from the false passed for the mass-recruit summary, so the two
      // feedback messages are reported differently.
      context.getSource().m_288197_(
              () -> Component.m_237113_("Horseman charge mode " + (charge ? "enabled" : "disabled") + "."),
              true
      );
      return 1;
   }
   /**
    * Checks run from cheapest to costliest: player, unit type, group, nearby candidates, slots,
    * and total currency. Hiring starts only after all of them pass. The return value is the number
    * actually hired, which is 0 when every hire fails.
    */
   private int runMassRecruit(CommandContext<CommandSourceStack> context) {
      ServerPlayer player;
      try {
         player = context.getSource().m_81375_();
      } catch (Exception e) {
         context.getSource().m_81352_(Component.m_237113_("This command must be run by a player."));
         return 0;
      }

      // Lowercasing lets "Bowman" and "BOWMAN" match the lowercase names used by both switch
      // helpers.
      String unitType = StringArgumentType.getString(context, "unit_type").toLowerCase(Locale.ROOT);
      if (!RecruitsQoLCommands.isValidUnitType(unitType)) {
         context.getSource().m_81352_(Component.m_237113_("Unknown unit type: " + unitType));
         return 0;
      }

      // The unit type is validated before the group lookup, so a bad type is reported without
      // touching the group manager.
      RecruitsGroup group = this.findGroup(context);
      if (group == null) {
         return 0;
      }

      double range = RecruitsQoLConfig.MASS_RECRUIT_RANGE_BLOCKS.get();
      // The search box is the player's box extended by the configured range, so units just outside
      // a round radius at the corners can still be found.
      AABB searchArea = player.m_20191_().m_82400_(range);

      // Each candidate must be alive, have no owner, allow hiring and match the requested type.
      // The result is copied into a new list that is then iterated.
      List<AbstractRecruitEntity> candidates = new ArrayList<>(
              player.m_9236_().m_6443_(
                      AbstractRecruitEntity.class,
                      searchArea,
                      recruit ->
                              recruit.m_6084_()
                                      && !recruit.isOwned()
                                      && recruit.canBeHired()
                                      && RecruitsQoLCommands.matchesUnitType(recruit, unitType)
              )
      );

      if (candidates.isEmpty()) {
         // The cast truncates the range in the message, so a range of 32.5 reads as "32 blocks".
         context.getSource().m_81352_(
                 Component.m_237113_(
                         "No hireable " + unitType + " units found within " + (int)range + " blocks."
                 )
         );
         return 0;
      }

      // factionId stays null when the player has no team, and the slot lookup is given that null
      // as is.
      String factionId = player.m_5647_() == null ? null : player.m_5647_().m_5758_();
      int remainingSlots = RecruitEvents.recruitsPlayerUnitManager.getRemainingRecruitSlots(
              factionId,
              player.m_20148_()
      );

      // This rejects the batch instead of hiring part of it. For example, with 3 slots left and 5
      // candidates the command fails and hires no one.
      if (remainingSlots > 0 && remainingSlots < candidates.size()) {
         context.getSource().m_81352_(
                 Component.m_237113_(
                         "Not enough recruit slots. Need " + candidates.size()
                                 + ", available " + remainingSlots + "."
                 )
         );
         return 0;
      }

      // The cost is summed over every candidate, so four units costing 10 each need 40. The check
      // runs before any hire, so a shortfall stops the command before currency is spent.
      int totalCost = candidates.stream()
              .mapToInt(AbstractRecruitEntity::getCost)
              .sum();

      if (!FactionEvents.playerHasEnoughEmeralds(player, totalCost)) {
         context.getSource().m_81352_(
                 Component.m_237113_(
                         "Not enough currency. Need " + totalCost
                                 + " " + FactionEvents.getCurrency()
                                 .m_41786_()
                                 .getString() + "."
                 )
         );
         return 0;
      }

      int recruited = 0;

      for (AbstractRecruitEntity recruit : candidates) {
         // Each hire is attempted separately and only successes are counted. A failed hire is
         // skipped rather than retried, so the count can end up below candidates.size().
         if (CommandEvents.handleRecruiting(player, group, recruit, false)) {
            recruited++;
         }
      }

      // The lambda below needs an effectively final copy, because recruited was changed inside the
      // loop.
      int recruitedCount = recruited;

      context.getSource().m_288197_(
              () -> Component.m_237113_(
                      "Mass recruited "
                              + recruitedCount
                              + " "
                              + unitType
                              + " units into "
                              + group.getName()
                              + "."
              ),
              false
      );

      // The result is the number of successful hires rather than 1, so callers see the real batch
      // size.
      return recruited;
   }

   @Nullable
   private RecruitsGroup findGroup(CommandContext<CommandSourceStack> context) {
      try {
         ServerPlayer player = context.getSource().m_81375_();
         // The name is passed exactly as typed, with no trimming or case change.
         String groupName = StringArgumentType.getString(context, "group_name");
         RecruitsGroup group = RecruitEvents.recruitsGroupsManager.getPlayersGroupByName(player, groupName);
         if (group == null) {
            context.getSource().m_81352_(Component.m_237113_("Unknown group: " + groupName));
         }

         return group;
      } catch (Exception e) {
         // Any exception leads here, including a non-player source, and sends a generic message
         // rather than the exception's details.
         context.getSource().m_81352_(Component.m_237113_("Unable to resolve group."));
         return null;
      }
   }

   /**
    * This list must stay in step with the suggestion list and with matchesUnitType. A name added
    * in only one place would be suggested but rejected, or accepted but never matched.
    */
   private static boolean isValidUnitType(String unitType) {
      return switch (unitType) {
         case "recruit", "bowman", "crossbowman", "shieldman", "horseman", "nomad" -> true;
         default -> false;
      };
   }

   /**
    * Matching uses instanceof, so a subclass of a listed entity type counts as that type. Unknown
    * names match nothing.
    */
   private static boolean matchesUnitType(AbstractRecruitEntity recruit, String unitType) {
      return switch (unitType) {
         case "recruit" -> recruit instanceof RecruitEntity;
         case "bowman" -> recruit instanceof BowmanEntity;
         case "crossbowman" -> recruit instanceof CrossBowmanEntity;
         case "shieldman" -> recruit instanceof RecruitShieldmanEntity;
         case "horseman" -> recruit instanceof HorsemanEntity;
         case "nomad" -> recruit instanceof NomadEntity;
         default -> false;
      };
   }
}
