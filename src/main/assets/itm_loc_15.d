{
"pokeball":["santaluneforest"],
"potion":["santaluneforest"],
"charizarditex":["lumiosecity"],
"revive":["lumiosecity"],
"superpotion":["route12"],
"ultraball":["route12"]
}
